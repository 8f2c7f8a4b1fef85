/*
 * Sends game reports and log lines to the base SDK's server. Each request starts from the device
 * params and adds the login's tx_id and token when a login exists. The single instance also
 * remembers the last reported entity that had a role id, for other code to read.
 */
package com.bg.sdk.report;

import android.text.TextUtils;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.google.gson.Gson;

import java.util.Map;

public class BGReportManager {
    private static BGReportManager instance;
    private BGDataEntity gameRoleInfo;

    public static BGReportManager getInstance() {
        if (instance == null) {
            instance = new BGReportManager();
        }
        return instance;
    }

    /**
     * 最近一次上报的角色信息，未上报过角色时为 null
     */
    public BGDataEntity getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void reportData(BGDataEntity data) {
        // Only reports with a non-empty role id replace the remembered role. An event without a
        // role id leaves the previous role in place.
        if (!TextUtils.isEmpty(data.getRoleId())) {
            gameRoleInfo = data;
        }
        Map<String, String> params = userParams();
        params.put("data_type", data.getDataType() + "");
        BGReportAction.addRoleInfo(data, params);
        if (data.getExt() != null) {
            params.put("ext", new Gson().toJson(data.getExt()));
        }
        // No listener is passed, so the server's answer to a data report is never seen.
        BGHttp.post(BGUrl.BG_URL_QUICK_DATA, params, false, null);
    }

    public void reportLog(String content, String logType, BGSDKListener listener) {
        Map<String, String> params = userParams();
        params.put("log_type", logType);
        params.put("content", content);
        BGHttp.post(BGUrl.BG_URL_LOG, params, false, listener);
    }

    /**
     * Returns the device params with tx_id and token added when logged in. Without a login it
     * returns the device params alone, and the request is still sent.
     */
    private Map<String, String> userParams() {
        Map<String, String> params = BGParamsHelper.deviceParams();
        if (BGSession.getLoginInfo() != null) {
            params.put("tx_id", BGSession.getLoginInfo().getUserId());
            params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        }
        return params;
    }
}
