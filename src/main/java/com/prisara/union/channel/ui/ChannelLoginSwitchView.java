/*
 * Shows a popup at the top of the screen after login with a three-second countdown before it
 * closes itself. A runnable on the main handler updates the text once a second and then calls
 * dismiss(null, "200"). Tapping the switch text cancels the countdown and dismisses at once.
 */
package com.prisara.union.channel.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

/**
 * login success to tip
 */
public class ChannelLoginSwitchView extends ChannelBaseView {

    /**
     * The shared instance returned by creator.
     */
    static ChannelLoginSwitchView instance;

    @Override
    protected void initView(Bundle arguments, BGSDKListener listener) {
        // A non-null popupWindow means the tip is already showing, so another call only logs.
        if (popupWindow != null) {
            ITXLog.d("user is in the ChannelLoginSwitchView, waiting...");
            return;
        }
        View loginSwitch = initPopupWindow("os_channel_login_switch_view", Gravity.TOP);
        // The animation is set before showAtLocation so it applies to showing the popup.
        popupWindow.setAnimationStyle(BGUIHelper.styleID("bg_tip_anim"));

        TextView tvLoginIn = loginSwitch.findViewById(BGUIHelper.ID("os_channel_tv_tip_login_in"));
        TextView tvSwitch = loginSwitch.findViewById(BGUIHelper.ID("os_channel_tv_tip_switch"));
        final String text = ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_switch_text"));
        tvLoginIn.setText(text);
        // The counter lives in the runnable, so it persists across reposts: it shows "（3）" at
        // once, "（2）" after one second, "（1）" after two, and at three seconds coldTime is 0 and
        // the popup dismisses with "200".
        Runnable tip = new Runnable() {
            int SECOND = 1000;
            int coldTime = 3;

            @Override
            public void run() {
                if (coldTime == 0) {
                    dismiss(null, "200");
                    return;
                }
                tvLoginIn.setText(String.format("%s（%d）", text, coldTime--));
                BGSession.getMainHandler().postDelayed(this, SECOND);
            }
        };

        BGSession.getMainHandler().post(tip);


        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending post stops the countdown from later calling dismiss(null,
                // "200") after the switch was chosen.
                BGSession.getMainHandler().removeCallbacks(tip);
                dismiss();
            }
        });
        
        // Centered horizontally at the top, 50 pixels down.
        popupWindow.showAtLocation(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,50);
    }


    public static synchronized ChannelLoginSwitchView creator( ) {
        if (instance == null) {
            instance = new ChannelLoginSwitchView();
        }
        return instance;
    }

}
