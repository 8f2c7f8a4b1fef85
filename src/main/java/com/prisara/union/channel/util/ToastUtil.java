/*
 * t posts the toast to the BG session's main handler, so callers on any thread can show a message
 * through ITXLog.toast.
 */
package com.prisara.union.channel.util;

import com.bg.sdk.common.BGSession;
import com.prisara.union.common.ITXLog;

public class ToastUtil {
    public static void t(final String s) {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ITXLog.toast(s);
            }
        });
    }
}
