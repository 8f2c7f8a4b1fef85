/*
 * Device helpers for the SDK: a one-time location-permission request, removal of cache files and
 * of stored data, and crash reports that add device details to the exception and send it through
 * BGReportManager.
 */
package com.bg.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.report.BGReportManager;

import java.io.File;
import java.util.Map;

public class BGUtil {

    /**
     * Asks once for the location permission (request code 1180, whose result
     * BGInitManager.onRequestPermissionsResult records as "is_apply_location").
     * A null activity means the main activity; permission_limit "-1" asks for nothing.
     */
    public static void checkPermission(Activity activity) {
        Activity act = activity != null ? activity : BGSession.getMainActivity();
        if (act == null || "-1".equals(BGCHParams.getParams("permission_limit"))
                || "1".equals(BGSPHelper.loadCustom("is_apply_location"))) {
            return;
        }
        // If the permission is already granted, nothing is asked and nothing is stored, so the
        // same checks run again on the next call.
        if (act.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            act.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1180);
        }
    }

    /**
     * Deletes the app's cache files.
     */
    public static void clearCache() {
        // Only the entries inside the cache directory are deleted; the directory itself stays.
        // listFiles gives null when the directory cannot be listed, and that case is skipped.
        File[] files = BGSession.getApplicationContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Clears the SDK's stored data (its SharedPreferences).
     */
    public static void clearData() {
        BGSPHelper.clear();
    }

    /**
     * Deletes depth-first, children before their folder, because a non-empty folder cannot be
     * deleted. The result of delete is not checked.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Formats the exception with the device data and reports it as a log of the given level.
     */
    public static void formatCrashMsgAndReport(Exception e, String level) {
        // Example: level "error" gives a message that starts "level: error", then the brand, model
        // and Android release, then the full stack trace.
        String msg = "level: " + level
                + "\ndevice: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + "\n" + Log.getStackTraceString(e);
        BGLog.e(msg);
        // The report's result is only logged, so a failed send is not retried here.
        BGReportManager.getInstance().reportLog(msg, level, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                BGLog.d("crash report: " + code);
            }
        });
    }
}
