/*
 * Builds the map of common request params from device and package data, channel values from
 * BGCHParams and two static maps that callers fill beforehand. Extend entries persist across
 * calls; temp entries go into the next deviceParams call and are then cleared. All entry points
 * lock on the class, so filling the maps and the read-then-clear step never interleave.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Common request params: device/app data, extend params (sent with every request) and temp
 * params (sent with the next request only).
 */
public class BGParamsHelper {
    private static final Map<String, String> extendParams = new HashMap<>();
    private static final Map<String, String> tempParams = new HashMap<>();
    /**
     * Cached after the first read, so the SD card is read at most once per process once a uuid is
     * known.
     */
    private static String uuid;

    public static synchronized void addExtendParams(String key, String value) {
        extendParams.put(key, value);
    }

    public static synchronized void addTempParams(String key, String value) {
        tempParams.put(key, value);
    }

    public static synchronized String getSDKVersion() {
        // Returns "" when no version was added; the value comes only from the extend params.
        String version = extendParams.get("tx_sdk_version");
        return version == null ? "" : version;
    }

    public static synchronized Map<String, String> deviceParams() {
        Context context = BGSession.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("ad_position_id", BGCHParams.getParams("TX_AD_POSITION_ID"));
        params.put("package_id", BGCHParams.getParams("TX_PACKAGE_ID"));
        params.put("package_name", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("package_version", info.versionName);
            params.put("version_name", info.versionName);
            params.put("version_code", String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("uuid", getUUID());
        Map<String, Object> oaidInfo = BGSession.getOaidInfo();
        // Empty string when the OAID info is missing or has no "oaid" entry.
        params.put("oaid", oaidInfo != null && oaidInfo.get("oaid") != null ? oaidInfo.get("oaid").toString() : "");
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("language", Locale.getDefault().toString());
        // Seconds, not ms: 12345678 ms gives "12345".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The order sets precedence: extend params override built-in fields with the same key, and
        // temp params override both.
        params.putAll(extendParams);
        params.putAll(tempParams);
        // Cleared after copying, so each temp param reaches exactly one deviceParams call,
        // whichever request makes it.
        tempParams.clear();
        return params;
    }

    /**
     * The device uuid kept on the sd card; a new one is made and saved when none is there.
     */
    private static String getUUID() {
        // Called only from deviceParams, which holds the class lock, so the field is filled once.
        if (uuid == null) {
            uuid = BGSDCardHelper.loadUUID();
            // loadUUID returning "" means no uuid is stored, so a random one is made and written
            // back for later processes.
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString();
                BGSDCardHelper.saveUUID(uuid);
            }
        }
        return uuid;
    }
}
