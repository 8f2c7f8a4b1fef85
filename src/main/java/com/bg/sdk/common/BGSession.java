/*
 * Keeps the SDK's process-wide state in static fields, read and written through plain getters and
 * setters with no synchronization. Every part of the SDK therefore sees one shared value of each.
 */
package com.bg.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bg.sdk.init.BGInitModel;
import com.bg.sdk.login.BGLoginInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder of the SDK's runtime state.
 */
public class BGSession {
    /**
     * Null until setApplicationContext runs. BGCHParams, BGLog.toast and BGDeviceHelper all read
     * it through the getter.
     */
    private static Context applicationContext;
    private static Activity mainActivity;
    /**
     * Bound to the main looper when the class loads, so anything posted to it runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Never null: an empty model until the init request answers.
    private static BGInitModel initModel = new BGInitModel();
    /**
     * Null until setLoginInfo is called.
     */
    private static BGLoginInfo loginInfo;
    /**
     * The map is final and handed out directly by getDomainCfg, so callers change it in place
     * rather than replacing it.
     */
    private static final Map<String, Object> domainCfg = new HashMap<>();
    /**
     * Starts as an empty JSONObject, so getUserInfo returns non-null unless a setter passes null.
     */
    private static JSONObject userInfo = new JSONObject();
    /**
     * Unlike userInfo, this field starts as null.
     */
    private static Map<String, Object> oaidInfo;
    private static String oaidVersion = "";
    private static boolean isDealPermission;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static BGInitModel getInitModel() {
        return initModel;
    }

    public static void setInitModel(BGInitModel model) {
        initModel = model;
    }

    public static BGLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(BGLoginInfo info) {
        loginInfo = info;
    }

    public static Map<String, Object> getDomainCfg() {
        return domainCfg;
    }

    /**
     * Read by reflection from ITXUnionSDK.getITXUserInfo.
     */
    public static JSONObject getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(JSONObject info) {
        userInfo = info;
    }

    public static Map<String, Object> getOaidInfo() {
        return oaidInfo;
    }

    public static void setOaidInfo(Map<String, Object> info) {
        oaidInfo = info;
    }

    public static void setOaidVersion(String version) {
        oaidVersion = version;
    }

    public static void setIsDealPermission(boolean deal) {
        isDealPermission = deal;
    }
}
