/*
 * Wraps the AppsFlyer SDK for this channel. init registers a conversion listener, sets the
 * device's Android ID as customer user ID and starts the SDK, copying the AppsFlyer UID and
 * install status into BGParamsHelper extend params. The event helpers look up a logical key
 * (app_init, login, charge_completed and so on) in AF_REPORT_MAP to get an event name, falling
 * back to the caller's default, and send it through logEvent. logEvent's callbacks forward each
 * outcome to ChannelHttpAction.reportAFState. A failed start records its error in AF_REPORT_MAP
 * and raises APP_INIT_STATE, so the next initReport reports it once.
 */
package com.prisara.union.channel.util;

import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.login.BGLoginInfo;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.common.ITXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AFUtil {
    /**
     * Shared state. A failed start writes af_err_code and af_err_msg here, and the event helpers
     * read override names such as login or charge_first from it; a missing key means the caller's
     * default name is used.
     */
    public static HashMap<String, String> AF_REPORT_MAP = new HashMap<>();
    public static ArrayList<Integer> AF_LEVEL_ARRAY = null;
    /**
     * Set true only by a failed start; appReport clears it with compareAndSet, so the failure is
     * reported at most once even if initReport runs repeatedly.
     */
    private static final AtomicBoolean APP_INIT_STATE = new AtomicBoolean(false);

    public static void init(Context context, String devkey) {
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                try {
                    for (String key : conversionData.keySet()) {
                        ITXLog.d("AF - onConversionDataSuccess: " + key + " = " + conversionData.get(key));
                    }
                    // String.valueOf turns a missing af_status into the text "null", which is then
                    // stored as an empty string instead.
                    String afStatus = String.valueOf(conversionData.get("af_status"));
                    BGParamsHelper.addExtendParams("af_status", "null".equals(afStatus) ? "" : afStatus);
                } catch (Exception ignore) {

                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                ITXLog.d("AF - error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String key : attributionData.keySet()) {
                    ITXLog.d("AF - onAppOpenAttribution: " + key + " = " + attributionData.get(key));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                ITXLog.d("AF - error onAttributionFailure : " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(devkey, conversionListener, context);
        AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        // The SDK holds back launch data until a customer user ID is set; setCustomUID supplies it
        // before start is called.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        setCustomUID(context);
        AppsFlyerLib.getInstance().start(context, devkey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                ITXLog.d("AF - Launch sent successfully, got 200 response code from server");
                setAppsFlyerID(context);
            }

            @Override
            public void onError(int i, String s) {
                // The AppsFlyer UID is stored on both outcomes, but only this failure branch arms
                // APP_INIT_STATE, so a successful start never produces an af_start report.
                setAppsFlyerID(context);
                ITXLog.d("AF - Launch failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
                APP_INIT_STATE.set(true);
                AF_REPORT_MAP.put("af_err_code", i + "");
                AF_REPORT_MAP.put("af_err_msg", s);
            }

            private void setAppsFlyerID(Context context) {
                String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                BGParamsHelper.addExtendParams("appsflyer_id", appsFlyerId);
            }
        });
    }

    private static void appReport() {
        // Example: start failed with code 403, so the map holds "403". The first initReport sends
        // af_start with 403 and resets the flag, and a second call sends nothing. Without a stored
        // code, "-1" is parsed; any parse or report error is swallowed.
        if (APP_INIT_STATE.compareAndSet(true, false)) {
            try {
                ChannelHttpAction.reportAFState("af_start",
                        Integer.parseInt(AF_REPORT_MAP.getOrDefault("af_err_code", "-1")),
                        AF_REPORT_MAP.getOrDefault("af_err_msg", ""));
            } catch (Exception ignored) {

            }
        }
    }


    public static void initReport(String defaultEventName) {
        appReport();
        String eventName = AF_REPORT_MAP.getOrDefault("app_init", defaultEventName);
        logEvent(eventName, null);
    }

    public static void sdkLogin(String defaultEventName, BGLoginInfo bgLoginInfo) {
        String eventName = AF_REPORT_MAP.getOrDefault("login", defaultEventName);
        logEvent(eventName, null);
    }

    public static void reportData(String eventName, HashMap<String, Object> data) {
        logEvent(eventName, data);
    }

    public static void purchaseCompletion(String defaultEventName, HashMap<String, Object> data) {
        String eventName = AF_REPORT_MAP.getOrDefault("charge_completed", defaultEventName);
        logEvent(eventName, data);
    }

    public static void firstPurchaseReport(String defaultEventName, HashMap<String, Object> data) {
        String eventName = AF_REPORT_MAP.getOrDefault("charge_first", defaultEventName);
        logEvent(eventName, data);
    }

    public static void purchaseCallReport(String defaultEventName, HashMap<String, Object> data) {
        String eventName = AF_REPORT_MAP.getOrDefault("charge_open", defaultEventName);
        logEvent(eventName, data);
    }

    public static void purchaseCancel(String defaultEventName, HashMap<String, Object> data) {
        String eventName = AF_REPORT_MAP.getOrDefault("charge_cancel", defaultEventName);
        logEvent(eventName, data);
    }

    public static void logEvent(String eventname, Map<String, Object> eventValue) {
        // A null value becomes an empty map so the SDK always receives one. The captured eventname
        // is reported back with 200 on success, or with the SDK's error code and message on
        // failure.
        if(eventValue == null) {
            eventValue = new HashMap<>();
        }
        AppsFlyerLib.getInstance().logEvent(BGSession.getApplicationContext(), eventname, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                ITXLog.d("AF - Event sent successfully.");
                ChannelHttpAction.reportAFState(eventname, 200, null);
            }

            @Override
            public void onError(int i, String s) {
                ITXLog.d("AF - Event failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
                ChannelHttpAction.reportAFState(eventname, i, s);
            }
        });
    }

    public static void setCustomUID(Context context) {
        // The Android ID read from secure settings becomes the AppsFlyer customer user ID, and
        // Android ID collection is switched on as well.
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(androidId, context);
    }
}
