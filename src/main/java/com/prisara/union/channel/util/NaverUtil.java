/*
 * Sets up the NNGLink module for the given activity with a listener that only logs in-game menu
 * codes. startHome opens the module's home screen on ITXSession's current activity.
 */
package com.prisara.union.channel.util;

import android.app.Activity;

import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.navercorp.nng.android.sdk.NNGCallbackListener;
import com.navercorp.nng.android.sdk.NNGLink;

public class NaverUtil {
    public static void init(Activity activity) {
        NNGLink.initModule(activity, "YOUR_APP_NAME", "YOUR_APP_ID", "YOUR_ACCESS_TOKEN"); // NGP에서 제공받은 필요한 정보를 입력한다.
        // The load and unload callbacks do nothing; only the page code of an in-game menu call is
        // logged.
        NNGLink.setSdkLoadListener(new NNGCallbackListener() {
            @Override
            public void onSdkDidLoaded() {}
            @Override
            public void onSdkDidUnloaded() {}
            @Override
            public void onCallInGameMenuCode(String pageCode) {
                ITXLog.d("onCallInGameMenuCode [" + pageCode + "]");
            }
        });
    }
    public static void startHome() {
        NNGLink.startHome(ITXSession.getCurrentActivity());
    }
}
