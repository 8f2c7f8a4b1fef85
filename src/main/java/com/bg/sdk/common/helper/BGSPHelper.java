/*
 * Wraps the SDK's private SharedPreferences file for plain string values and the login token.
 * Every call looks the file up again through the application context. All writes use apply, so
 * they reach disk later but are visible in memory at once.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.bg.sdk.common.BGSession;

public class BGSPHelper {
    private static final String SP_NAME = "bg_sdk_sp";
    private static final String TOKEN_USER_ID = "bg_token_user_id";
    private static final String TOKEN_CODE = "bg_token_authorize_code";

    private static SharedPreferences sp() {
        return BGSession.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveCustom(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String loadCustom(String key) {
        // Missing keys read as "", so callers check isEmpty rather than null.
        return sp().getString(key, "");
    }

    /**
     * Reads the value and removes it.
     */
    public static String loadCustomOnce(String key) {
        String value = loadCustom(key);
        // apply changes memory at once, so a second call right after this one gets "".
        sp().edit().remove(key).apply();
        return value;
    }

    /**
     * The login token: user id + authorize code.
     */
    public static void saveToken(String userId, String authorizeCode) {
        sp().edit().putString(TOKEN_USER_ID, userId).putString(TOKEN_CODE, authorizeCode).apply();
    }

    /**
     * [user id, authorize code], or null when no token is saved.
     */
    public static String[] loadToken() {
        String userId = loadCustom(TOKEN_USER_ID);
        // A token counts as present by its user id alone; the authorize code may still be "".
        if (userId.isEmpty()) {
            return null;
        }
        return new String[]{userId, loadCustom(TOKEN_CODE)};
    }

    public static void clearToken() {
        sp().edit().remove(TOKEN_USER_ID).remove(TOKEN_CODE).apply();
    }

    public static void clear() {
        // Removes every key in the file, custom values as well as the token.
        sp().edit().clear().apply();
    }
}
