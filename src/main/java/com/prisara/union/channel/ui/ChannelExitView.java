/*
 * Shows an exit confirmation popup with an exit button and a cancel button. initView builds the
 * popup once, looks up both buttons and then attaches their listeners.
 */
package com.prisara.union.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGUIHelper;
import com.prisara.union.common.ITXLog;

public class ChannelExitView extends ChannelBaseView {
    static ChannelExitView instance;
    private Button btnCancel;
    private Button btnExit;

    @Override
    protected void initView(Bundle savedInstanceState, BGSDKListener callback) {
        if (null != popupWindow) {
            ITXLog.d("user is in the ChannelExitView, waiting...");
            return;
        }

        View view = initPopupWindow("os_channel_exit_view");

        // Must run before initListener, which uses the button fields and would hit null otherwise.
        initBindView(view);
        initListener();
    }

    private void initListener() {
        this.btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit closes with a null map and the status "200", while cancel calls the
                // no-argument dismiss().
                dismiss(null, "200");
            }
        });
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initBindView(View view) {
        this.btnCancel = view.findViewById(BGUIHelper.ID("os_channel_exit_btn_cancel"));
        this.btnExit = view.findViewById(BGUIHelper.ID("os_channel_exit_btn_confirm"));
    }

    /**
     * Returns the one shared instance, creating it on first use.
     */
    public synchronized static ChannelExitView creator() {
        if (null == instance) {
            instance = new ChannelExitView();
        }
        return instance;
    }

}
