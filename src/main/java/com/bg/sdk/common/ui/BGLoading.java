/*
 * Keeps at most one non-cancelable dialog in a static field. Both calls post to the main handler,
 * so show and dismiss run in call order on the main thread, and the null checks need no lock.
 */
package com.bg.sdk.common.ui;

import android.app.Dialog;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;

/**
 * Waiting dialog over the main activity while a request runs. Both calls may come from any thread.
 */
public class BGLoading {
    private static Dialog dialog;

    public static void show() {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) return;
                // Built on the current main activity, which must exist when the post runs.
                dialog = new Dialog(BGSession.getMainActivity(), BGUIHelper.styleID("os_fullscreen_overlay_dialog"));
                dialog.setContentView(BGUIHelper.layoutID("biguo_loading_view"));
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public static void dismiss() {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) return;
                dialog.dismiss();
                // Clearing the field lets the next show create a fresh dialog; a dismiss with no
                // prior show does nothing.
                dialog = null;
            }
        });
    }
}
