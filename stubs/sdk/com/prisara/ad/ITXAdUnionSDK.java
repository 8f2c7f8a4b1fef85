// Stand-in for the ad SDK facade (ITXAdUnionSDK): a splash with no real ad, reported as shown and
// then closed, so the splash screen goes on to the game.
package com.prisara.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.prisara.ad.listener.ITXAdListener;

public class ITXAdUnionSDK {

    public static final int AD_SHOW = 100001;
    public static final int AD_CLOSE = 100002;

    public static void doSplash(Activity activity, ITXAdListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onAdEvent(AD_SHOW, "splash shown: " + activity.getLocalClassName()));
        handler.post(() -> listener.onAdEvent(AD_CLOSE, "splash closed"));
    }

    // The stand-in asks for no permissions, so there is no result to act on.
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
