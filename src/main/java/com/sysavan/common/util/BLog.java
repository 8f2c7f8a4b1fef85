/*
 * Writes debug messages to logcat under the fixed tag "sysavan".
 */
package com.sysavan.common.util;

import android.util.Log;

public class BLog {

    public static void d(String msg) {
        Log.d("sysavan", msg);
    }
}
