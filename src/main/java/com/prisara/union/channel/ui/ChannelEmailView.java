/*
 * Collects an email and a password typed twice and sends them to bind the email to the current
 * account. On success it updates locally stored credentials and refreshes bind info. As in the
 * other channel views, creator() returns one shared instance, and isProcess blocks repeat requests
 * until the callback runs. Cancel goes back to the bind view.
 */
package com.prisara.union.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.login.BGLoginInfoManager;
import com.prisara.union.channel.ChannelProfileMgr;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.util.Map;

public class ChannelEmailView extends ChannelBaseView {
    static ChannelEmailView instance;
    private boolean isProcess = false;

    @Override
    protected void initView(Bundle bundle, final BGSDKListener bgSDKListener) {
        // Skips rebuilding while a popup already exists.
        if (null != popupWindow) {
            ITXLog.d("user is in the ChannelEmailView, waiting...");
            return;
        }
        final View view = initPopupWindow("os_channel_email_view");

        (view.findViewById(BGUIHelper.ID("os_channel_btn_confirm"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etEmail = view.findViewById(BGUIHelper.ID("os_channel_et_email"));
                EditText etPwd = view.findViewById(BGUIHelper.ID("os_channel_et_email_pwd"));
                EditText etPwdSign = view.findViewById(BGUIHelper.ID("os_channel_et_email_pwd_sign"));
                final String email = etEmail.getText().toString().trim();
                final String password = etPwd.getText().toString().trim();
                String pwdSign = etPwdSign.getText().toString().trim();
                // Both passwords are trimmed before comparison, so "abc " and "abc" count as a
                // match; a mismatch toasts an error and sends nothing.
                if (!password.equals(pwdSign)) {
                    ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_email_pwd_match_error")));
                    return;
                }
                // Ignores taps while a bind request is pending.
                if (!isProcess) {
                    isProcess = true;
                    ChannelHttpAction.bindEmail(email, password, new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> map, String s) {
                            // Cleared first so the button works again whatever the result.
                            isProcess = false;
                            if (s.equals("200")) {
                                String regInfo = BGSPHelper.loadCustom("regInfo");
                                // The stored regInfo is rewritten only when it splits on ":" into
                                // exactly two parts and the logged-in user id matches the stored
                                // guest uid. For example, "name:old" becomes "name:newpass",
                                // keeping the first part.
                                String[] split = regInfo.split(":");
                                if (split.length == 2) {
                                    if (ITXSession.getLoginEntity().getUserId().equals(BGSPHelper.loadCustom("os_guest_uid"))) {
                                        BGSPHelper.saveCustom("regInfo", split[0] + ":" + password);//修改游客账号密码为邮箱密码
                                    }

                                }
                                BGLoginInfoManager.saveLoginInfoHistory(email, password);//保存邮箱绑定信息
                                // Re-requests the bind info for the current user id after the new
                                // credentials are saved.
                                ChannelProfileMgr.getInstance().getBindInfo(ITXSession.getLoginEntity().getUserId());
                                dismiss();
                            }
                            // The server's msg is toasted on success and failure alike.
                            ITXLog.toast(map.get("msg").toString());
                        }
                    });
                }
            }
        });

        (view.findViewById(BGUIHelper.ID("os_channel_btn_cancel"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel closes this popup and shows the bind view again, passing a null argument.
                ChannelBindView.creator().show(null);
            }
        });

    }

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public synchronized static ChannelEmailView creator() {
        if (null == instance) {
            instance = new ChannelEmailView();
        }
        return instance;
    }
}
