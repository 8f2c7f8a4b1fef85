/*
 * A single callback for SDK results, carrying a data map and a string code.
 */
package com.bg.sdk.common;

import java.util.Map;

public interface BGSDKListener {
    void onFinish(Map<String, Object> map, String code);
}
