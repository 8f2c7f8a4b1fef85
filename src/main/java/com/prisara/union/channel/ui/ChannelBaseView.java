/*
 * Base for centered popup views. It inflates a named layout into the inherited popupWindow, sized
 * to a share of the device width with content-wrapping height and set up for keyboard input.
 * Subclasses call initPopupWindow from initView and wire up the returned view. They can test
 * popupWindow for null to tell whether their popup is already open.
 */
package com.prisara.union.channel.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.widget.BGPopupWindow;
import com.bg.sdk.common.widget.BaseView;
import com.prisara.union.common.ITXSession;

public abstract class ChannelBaseView extends BaseView {

    protected View initPopupWindow(String xmlContentName) {
        return initPopupWindow(xmlContentName, Gravity.CENTER);
    }

    /**
     * Width is 90% of the device width in portrait and 50% in landscape: a 1080-wide portrait
     * screen gives 972, and a 2400-wide landscape screen gives 1200. The popup is focusable with
     * the input method needed and the soft keyboard state visible, so text fields inside can
     * receive typing.
     */
    protected View initPopupWindow(String xmlContentName, final int gravity) {
        Activity context = ITXSession.getCurrentActivity();

        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID(xmlContentName), null);

        double percentage = 0.9;
        double widthReference;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            percentage = 0.5;
            widthReference = BGDeviceHelper.deviceWidth(context);
        } else {
            widthReference = BGDeviceHelper.deviceWidth(context);
        }

        int width = (int) (widthReference * percentage);

        popupWindow = new BGPopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
        popupWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Showing is posted to the main handler, so it runs after this method returns and the
        // caller has bound its views and listeners, and it always happens on the UI thread.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(ITXSession.getCurrentActivity().getWindow()
                        .getDecorView(), gravity, 0, 0);
            }
        });
        return view;
    }
}
