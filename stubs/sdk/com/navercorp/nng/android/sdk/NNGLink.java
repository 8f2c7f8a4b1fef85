// Stand-in for the Naver NNG SDK entry (NNGLink): keeps the module state in NNGSdkState, records
// the calls in CALLS, and shows the lounge home as a plain dialog (loaded when shown, unloaded
// when closed).
package com.navercorp.nng.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NNGLink {

    public static final List<String> CALLS = new ArrayList<>();

    public static void initModule(Activity activity, String appName, String appId, String accessToken) {
        CALLS.add("initModule:" + appName + "," + appId);
        NNGSdkState.activity = activity;
        NNGSdkState.handler = new Handler(Looper.getMainLooper());
        NNGSdkState.initialized = true;
    }

    public static void setSdkLoadListener(NNGCallbackListener listener) {
        CALLS.add("setSdkLoadListener");
        NNGSdkState.callbackListener = listener;
    }

    public static void startHome(Activity activity) {
        CALLS.add("startHome");
        if (!NNGSdkState.initialized) return;
        NNGSdkState.activity = activity;
        NNGSdkState.dialog = new AlertDialog.Builder(activity)
                .setTitle("Naver Game")
                .setOnDismissListener(dialog -> {
                    NNGSdkState.dialog = null;
                    if (NNGSdkState.callbackListener != null) NNGSdkState.callbackListener.onSdkDidUnloaded();
                })
                .show();
        if (NNGSdkState.callbackListener != null) NNGSdkState.callbackListener.onSdkDidLoaded();
    }
}
