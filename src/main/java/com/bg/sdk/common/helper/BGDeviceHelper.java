/*
 * Small device queries: permission state, screen width and height in pixels from the display
 * metrics, the app's label and package name, and whether the current configuration is portrait.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.bg.sdk.common.BGSession;

public class BGDeviceHelper {

    public static boolean checkPermission(String permission) {
        // Uses the context stored in BGSession, so setApplicationContext must have run first; the
        // other methods take their context as a parameter.
        return BGSession.getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int deviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int deviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Only ORIENTATION_PORTRAIT counts; landscape and undefined both give false.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
