/*
 * Shows a forced-update dialog over the SDK's main activity. Back and outside touches cannot
 * dismiss it, and its one button opens the update url without closing the dialog, so the dialog
 * stays after every press.
 */
package com.bg.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import java.util.Map;

public class BGTipsManager {
    private static BGTipsManager instance;

    public static BGTipsManager getInstance() {
        if (instance == null) {
            instance = new BGTipsManager();
        }
        return instance;
    }

    /**
     * Forced update: a dialog that cannot be closed; its button opens the download url.
     * data is the forceUpgrade response ("data": title, content, url).
     */
    public void showStrongUpdate(Map<String, Object> data) {
        final Activity activity = BGSession.getMainActivity();
        // data must hold a JSONObject under "data". optString turns a missing title, content or
        // url into an empty string.
        final JSONObject info = (JSONObject) data.get("data");
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(info.optString("title"))
                .setMessage(info.optString("content"))
                .setPositiveButton("Update", null)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Set after show() so that the button does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.optString("url"))));
            }
        });
    }
}
