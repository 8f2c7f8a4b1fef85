/*
 * Calls back at once, on the caller's thread, with null data and code "-1"; no provider is
 * queried.
 */
package com.bg.sdk.common.oaid;

import android.app.Activity;

import com.bg.sdk.common.BGSDKListener;

public class OaidHelper {

    /**
     * No OAID provider exists on this device: the listener gets null data once.
     */
    public static void getOAID(Activity activity, BGSDKListener listener) {
        listener.onFinish(null, "-1");
    }
}
