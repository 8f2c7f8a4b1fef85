/*
 * Turns server-provided items into launcher shortcuts through ShortcutManager; one builder makes
 * them all, each opening the main activity with the item's url as an extra. The pinned path first
 * downloads the icon through BGImageHelper and builds the shortcut in that callback, on the main
 * thread. The dynamic path expects the icons to be on disk already. Dynamic results go back to the
 * caller's listener with "callback" set to "quickMenu".
 */
package com.bg.sdk.common.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGImageHelper;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Launcher shortcuts that open the game (with the item's "url" as extra): a pinned one for
 * "quickApp", dynamic ones for "quickMenu".
 */
public class BGShortcutManager {

    public static void requestAddShortcut(final BGShortcutModel model) {
        BGImageHelper.downloadImage(model.getIcon(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // A failed download leaves no file path, so the bitmap is null and the shortcut
                // falls back to the app icon.
                Object path = map.get("file_path");
                Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path.toString());
                ShortcutManager manager = manager();
                // Pinning needs launcher support; without it the request is only logged and
                // nothing is reported back.
                if (manager.isRequestPinShortcutSupported()) {
                    // The null callback means no notice arrives when the user confirms the pin.
                    manager.requestPinShortcut(build(model.getId(), model.getName(), model.getUrl(), bitmap), null);
                } else {
                    BGLog.e("launcher does not support pinned shortcuts");
                }
            }
        });
    }

    /**
     * list: JSONObjects with "id", "name", "url" and the downloaded "iconPath".
     */
    public static void updateShortCuts(ArrayList list, BGSDKListener listener) {
        Map<String, Object> info = new HashMap<>();
        info.put("callback", "quickMenu");
        try {
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            for (Object o : list) {
                // Each element must be a JSONObject; any other type throws ClassCastException,
                // which is caught below, and then no shortcut from the list is added.
                JSONObject item = (JSONObject) o;
                // optString gives "" for missing keys: an empty name falls back to the app name,
                // and a missing or unreadable iconPath decodes to null and gives the app icon.
                shortcuts.add(build(item.optString("id"), item.optString("name"), item.optString("url"),
                        BitmapFactory.decodeFile(item.optString("iconPath"))));
            }
            // addDynamicShortcuts returns false when rate-limited, which is reported as "500";
            // going over the per-activity maximum throws and lands in the catch.
            listener.onFinish(info, manager().addDynamicShortcuts(shortcuts) ? "200" : "500");
        } catch (Exception e) {
            e.printStackTrace();
            info.put("msg", e.toString());
            listener.onFinish(info, "500");
        }
    }

    public static void removeShortCut(String id, BGSDKListener listener) {
        // The result is always "200"; the outcome of the removal isn't checked.
        manager().removeDynamicShortcuts(Collections.singletonList(id));
        Map<String, Object> info = new HashMap<>();
        info.put("callback", "quickMenu");
        info.put("id", id);
        listener.onFinish(info, "200");
    }

    private static ShortcutManager manager() {
        return BGSession.getApplicationContext().getSystemService(ShortcutManager.class);
    }

    private static ShortcutInfo build(String id, String label, String url, Bitmap bitmap) {
        Context context = BGSession.getApplicationContext();
        // The intent targets the class of the current main activity, so BGSession must already
        // hold one; ACTION_MAIN is set because ShortcutInfo requires an intent with an action.
        Intent intent = new Intent(context, BGSession.getMainActivity().getClass())
                .setAction(Intent.ACTION_MAIN)
                .putExtra("url", url);
        // Decoded bitmaps become the icon as they are; with no bitmap, the app's own launcher icon
        // resource is used.
        Icon icon = bitmap != null ? Icon.createWithBitmap(bitmap)
                : Icon.createWithResource(context, context.getApplicationInfo().icon);
        return new ShortcutInfo.Builder(context, id)
                .setShortLabel(TextUtils.isEmpty(label) ? BGDeviceHelper.getAppName(context) : label)
                .setIntent(intent)
                .setIcon(icon)
                .build();
    }
}
