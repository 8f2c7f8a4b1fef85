/*
 * Looks resource ids up by name and type at run time in the host app's package, so names are
 * matched against whatever resources that package holds.
 */
package com.bg.sdk.common.helper;

import android.content.Context;

import com.bg.sdk.common.BGSession;

/**
 * Resource ids by name.
 */
public class BGUIHelper {

    private static int getId(String name, String type) {
        Context context = BGSession.getApplicationContext();
        // getIdentifier returns 0 when no resource of that name and type exists, and callers get
        // that 0 back.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int ID(String name) {
        return getId(name, "id");
    }

    public static int color(String name) {
        return getId(name, "color");
    }

    public static int drawableID(String name) {
        return getId(name, "drawable");
    }

    public static int layoutID(String name) {
        return getId(name, "layout");
    }

    public static int stringId(String name) {
        return getId(name, "string");
    }

    public static int styleID(String name) {
        return getId(name, "style");
    }
}
