/*
 * Asks the user to type a fixed confirmation phrase before sending the close-account request, and
 * on success logs out and closes the popup. creator() hands out one shared instance. The isProcess
 * flag is shared by the click handler and the HTTP callback, and keeps a single request in flight.
 */
package com.prisara.union.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.channel.ChannelProfileMgr;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.util.Map;

public class ChannelDeletionView extends ChannelBaseView {
    static ChannelDeletionView instance;
    private boolean isProcess = false;

    @Override
    protected void initView(Bundle bundle, final BGSDKListener bgSDKListener) {
        // A non-null popupWindow means the popup is already built, so a repeat call returns
        // without building a second one.
        if (null != popupWindow) {
            ITXLog.d("user is in the ChannelDeletionView, waiting...");
            return;
        }
        // Cleared on every fresh build so a flag left set by an earlier popup cannot block the
        // confirm button.
        isProcess = false;
        final View view = initPopupWindow("os_channel_deletion_view");

        (view.findViewById(BGUIHelper.ID("os_channel_btn_confirm"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deletion = ((EditText) view.findViewById(BGUIHelper.ID("os_channel_et_deletion"))).getText().toString().trim();
                String content = ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_deletion_account_content_hint"));
                // Only the typed text is trimmed before this exact, case-sensitive comparison, so
                // surrounding spaces are ignored. Any other difference toasts a hint and sends
                // nothing.
                if(!content.equals(deletion)){
                    ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_deletion_submit_tip")));
                    return;
                }
                // Taps while a request is pending are ignored; the callback clears the flag on any
                // result.
                if (!isProcess) {
                    isProcess = true;
                    ChannelHttpAction.closeAccount(new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> map, String s) {
                            isProcess = false;
                            // Only the status "200" logs out and closes the popup; any other
                            // status leaves it open for another try.
                            if ("200".equals(s)) {
                                BGSPHelper.loadCustomOnce("regInfo");
                                ITXUnionSDK.loginOut();
                                dismiss();
                            }
                            Object msg=map.get("msg");
                            if (null!=msg){
                                ITXLog.toast(msg.toString());
                            }
                        }
                    });
                }
            }
        });

        (view.findViewById(BGUIHelper.ID("os_btn_close"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ChannelProfileMgr.getInstance().showUserCenterView();
            }
        });
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * build two.
     */
    public synchronized static ChannelDeletionView creator() {
        if (null == instance) {
            instance = new ChannelDeletionView();
        }
        return instance;
    }
}
