/*
 * Reads one value from the app's manifest meta-data by key and returns it through toString, so
 * numbers and booleans come back as text.
 */
package com.bg.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Channel params: the application's manifest meta-data.
 */
public class BGCHParams {

    public static String getParams(String key) {
        try {
            Context context = BGSession.getApplicationContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                return metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing key, missing meta-data or an unknown package all give the empty string, never
        // null.
        return "";
    }
}
