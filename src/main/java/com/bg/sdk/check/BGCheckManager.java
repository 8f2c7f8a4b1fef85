/*
 * Writes integration-check results to the SDK's log. A step passes only when its code is the
 * string "200"; otherwise its code and the data's msg are logged as an error. The overlay check
 * only logs and changes nothing.
 */
package com.bg.sdk.check;

import android.provider.Settings;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;

import java.util.Map;

/**
 * Integration check: logs the result of each SDK step for the game's developer.
 */
public class BGCheckManager {
    private static BGCheckManager instance;

    public static BGCheckManager getInstance() {
        if (instance == null) {
            instance = new BGCheckManager();
        }
        return instance;
    }

    public void logResult(String name, String type, Map<String, Object> data, String code) {
        // Writing "200".equals(code) sends a null code down the failure branch instead of
        // throwing.
        if ("200".equals(code)) {
            BGLog.d("[check] " + name + "(" + type + ") ok");
        } else {
            BGLog.e("[check] " + name + "(" + type + ") failed: " + code + " " + (data == null ? "" : data.get("msg")));
        }
    }

    /**
     * Logs whether the app may draw over other apps (needed by the float window on some ROMs).
     */
    public void checkFloatOppo() {
        if (!Settings.canDrawOverlays(BGSession.getApplicationContext())) {
            BGLog.e("[check] no permission to draw overlays");
        }
    }
}
