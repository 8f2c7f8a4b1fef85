/*
 * Looks up resource ids by name in the app's own package. The resources and package name are held
 * statically from the Activity passed to init.
 */
package com.sysavan.common.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Resource ids by name, looked up in the app's package; init first.
 */
public class UIHelper {

    private static Resources resources;
    private static String packageName;

    public static void init(Activity activity) {
        resources = activity.getResources();
        packageName = activity.getPackageName();
    }

    public static int layoutID(String name) {
        // getIdentifier returns 0 when no layout of that name exists, and inflating id 0 then
        // fails.
        return resources.getIdentifier(name, "layout", packageName);
    }

    public static int ID(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }
}
