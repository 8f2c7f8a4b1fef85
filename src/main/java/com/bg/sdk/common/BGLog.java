/*
 * Writes SDK messages to Android's log under the tag BGSDK, where String.valueOf turns null into
 * "null", and shows toasts.
 */
package com.bg.sdk.common;

import android.util.Log;
import android.widget.Toast;

public class BGLog {
    private static final String TAG = "BGSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void toast(final String msg, final int duration) {
        // Posting to the main handler lets toast be called from any thread. The toast is shown
        // with the application context.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BGSession.getApplicationContext(), msg, duration).show();
            }
        });
    }
}
