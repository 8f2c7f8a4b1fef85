/*
 * Writes union-layer logs to logcat under one tag and sends toasts through BGLog.
 */
package com.prisara.union.common;

import android.util.Log;

import com.bg.sdk.common.BGLog;

public class ITXLog {

    private static final String TAG = "ITXSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so the call gets a non-null
        // message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void toast(final String msg) {
        BGLog.toast(msg);
    }
}
