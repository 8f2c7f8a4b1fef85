/*
 * Keeps a failed request's url, params, code, result and time as one JSON string under a single
 * key, so each new failure replaces the one stored before.
 */
package com.bg.sdk.common;

import com.bg.sdk.common.helper.BGSPHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BGException {

    /**
     * Keeps the failure under "request_error" (BGHttp reports it after the next successful
     * request) and returns the SDK's network error code: code + "-01".
     */
    public static String netWorkFail(String url, Map<String, String> params, String code, String result) {
        Map<String, Object> error = new HashMap<>();
        error.put("url", url);
        error.put("params", params);
        error.put("code", code);
        error.put("result", result);
        error.put("time", System.currentTimeMillis());
        BGSPHelper.saveCustom("request_error", new Gson().toJson(error));
        // Example: code "500" gives "500-01".
        return code + "-01";
    }
}
