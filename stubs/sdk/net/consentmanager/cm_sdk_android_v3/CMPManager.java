// Stand-in for the consentmanager CMP SDK (v3) CMPManager: the consent layer is a plain dialog
// (accept all / reject all), the consent is kept in SharedPreferences per CMP id, and the app
// lifecycle calls that reach the manager are recorded in CALLS (tests read them back).
package net.consentmanager.cm_sdk_android_v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class CMPManager {

    public static final Companion Companion = new Companion();
    public static final List<String> CALLS = new ArrayList<>();
    private static CMPManager instance;

    public static class Companion {
        /**
         * The uiConfig argument is ignored in this stub, whereas the real SDK uses it to lay out
         * and style its consent layer.
         */
        public CMPManager getInstance(Context context, UrlConfig urlConfig, ConsentLayerUIConfig uiConfig,
                                      CMPManagerDelegate delegate) {
            if (instance == null) {
                instance = new CMPManager(context, urlConfig, delegate);
            }
            return instance;
        }
    }

    private final SharedPreferences prefs;
    private final UrlConfig urlConfig;
    private final CMPManagerDelegate delegate;
    private Activity activity;
    private AlertDialog layer;

    private CMPManager(Context context, UrlConfig urlConfig, CMPManagerDelegate delegate) {
        this.prefs = context.getSharedPreferences("cmp_consent", Context.MODE_PRIVATE);
        this.urlConfig = urlConfig;
        this.delegate = delegate;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Opens the layer only when no consent was given for this CMP yet. */
    public void checkAndOpen(boolean jumpToSettings, Function<String, Object> completion) {
        // jumpToSettings is ignored here and in forceOpen; in the real SDK, true opens the consent
        // layer directly on its settings page.
        String consent = prefs.getString(urlConfig.id, "");
        if (consent.isEmpty()) {
            open(completion);
        } else {
            completion.apply("consent:" + consent);
        }
    }

    public void forceOpen(boolean jumpToSettings, Function<String, Object> completion) {
        open(completion);
    }

    private void open(Function<String, Object> completion) {
        if (layer != null && layer.isShowing()) return;
        layer = new AlertDialog.Builder(activity)
                .setTitle(urlConfig.appName)
                .setMessage(urlConfig.domain + " / " + urlConfig.id)
                .setPositiveButton("Accept all", (dialog, which) -> saveConsent("accepted"))
                .setNegativeButton("Reject all", (dialog, which) -> saveConsent("rejected"))
                .setOnDismissListener(dialog -> {
                    delegate.didCloseConsentLayer();
                    completion.apply("consent:" + prefs.getString(urlConfig.id, ""));
                })
                .show();
        delegate.didShowConsentLayer();
    }

    private void saveConsent(String choice) {
        String consent = Base64.encodeToString((urlConfig.id + ":" + choice + ":" + System.currentTimeMillis()).getBytes(),
                Base64.NO_WRAP);
        prefs.edit().putString(urlConfig.id, consent).apply();
        Map<String, Object> data = new HashMap<>();
        data.put("cmpId", urlConfig.id);
        data.put("consent", choice);
        delegate.didReceiveConsent(consent, data);
    }

    public void onApplicationResume() {
        CALLS.add("onApplicationResume");
    }

    public void onApplicationPause() {
        CALLS.add("onApplicationPause");
    }

    public void onActivityDestroyed() {
        CALLS.add("onActivityDestroyed");
        if (layer != null && layer.isShowing()) {
            layer.dismiss();
        }
    }
}
