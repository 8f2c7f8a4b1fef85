// Stand-in for the AppsFlyer SDK (AppsFlyerLib): records the settings and events it is given in
// SETTINGS and EVENTS (tests read them back) and answers the listeners as the SDK would offline of
// any ad network: the launch and every event are accepted, the install is organic.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    public static final Map<String, Object> SETTINGS = new HashMap<>();
    public static final List<Map.Entry<String, Map<String, Object>>> EVENTS = new ArrayList<>();

    private static AppsFlyerLib instance;

    private AppsFlyerConversionListener conversionListener;
    private Runnable pendingStart;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setDebugLog(boolean debug) {
        SETTINGS.put("debugLog", debug);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        SETTINGS.put("devKey", devKey);
        conversionListener = listener;
    }

    public void enableTCFDataCollection(boolean enable) {
        SETTINGS.put("tcfDataCollection", enable);
    }

    public void waitForCustomerUserId(boolean wait) {
        SETTINGS.put("waitForCustomerUserId", wait);
    }

    public void setCollectAndroidID(boolean collect) {
        SETTINGS.put("collectAndroidID", collect);
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        SETTINGS.put("customerUserId", customerUserId);
        runPendingStart();
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        pendingStart = () -> {
            // First launch here only means getAppsFlyerUID has not yet stored an id, so an app
            // that never reads the id reports a first launch every time.
            boolean firstLaunch = prefs(context).getString("AF_INSTALLATION", "").isEmpty();
            SETTINGS.put("started", devKey);
            // The listener runs synchronously on the caller's thread with no request sent, whereas
            // the AppsFlyer SDK answers after its server call.
            listener.onSuccess();
            if (conversionListener != null) {
                Map<String, Object> conversionData = new HashMap<>();
                conversionData.put("af_status", "Organic");
                conversionData.put("is_first_launch", firstLaunch);
                conversionListener.onConversionDataSuccess(conversionData);
            }
        };
        // With waitForCustomerUserId the launch waits for setCustomerIdAndLogSession.
        if (!Boolean.TRUE.equals(SETTINGS.get("waitForCustomerUserId")) || SETTINGS.containsKey("customerUserId")) {
            runPendingStart();
        }
    }

    private void runPendingStart() {
        if (pendingStart != null) {
            Runnable start = pendingStart;
            pendingStart = null;
            start.run();
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("AF_INSTALLATION", "");
        if (uid.isEmpty()) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        EVENTS.add(new AbstractMap.SimpleEntry<>(eventName, eventValues));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }
}
