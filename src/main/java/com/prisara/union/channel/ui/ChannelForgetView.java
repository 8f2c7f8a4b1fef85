/*
 * Shows a password-reset popup where the user enters an email; one shared instance comes from
 * creator(). Confirm checks the email format and sends at most one forgetPwd request at a time. On
 * success, and also when closed, the popup dismisses and reopens the login view with the same
 * listener.
 */
package com.prisara.union.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGUIHelper;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.util.Map;

public class ChannelForgetView extends ChannelBaseView {

    /**
     * The shared instance, created lazily inside the synchronized creator.
     */
    static ChannelForgetView instance;

    /**
     * Ignores further confirm taps while a request is pending; it is cleared in the callback for
     * every result.
     */
    private boolean isProcess = false;

    @Override
    protected void initView(Bundle arguments, BGSDKListener listener) {
        // A non-null popupWindow means the view is already showing, so it is not built a second
        // time.
        if(popupWindow != null) {
            ITXLog.d("user is in the ChannelForgetView, waiting...");
            return ;
        }

        View view = initPopupWindow("os_channel_forget_view");

        view.findViewById(BGUIHelper.ID("os_channel_btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etEmail = view.findViewById(BGUIHelper.ID("os_channel_et_forget_email"));
                String email = etEmail.getText().toString().trim();
                if(!isValidEmail(email)){
                    ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_email_format_error")));
                    return ;
                }
                if(!ChannelForgetView.this.isProcess) {
                    ChannelForgetView.this.isProcess = true;
                    ChannelHttpAction.forgetPwd(email, new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> data, String code) {
                            ChannelForgetView.this.isProcess = false;
                            if ("200".equals(code)) {
                                dismiss();
                                ChannelLoginView.creator().show(listener);
                            }
                            // The server message is toasted on success and on failure, so the
                            // response map must carry "msg".
                            ITXLog.toast(data.get("msg").toString());
                        }
                    });
                }
            }
        });

        view.findViewById(BGUIHelper.ID("os_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ChannelLoginView.creator().show(listener);
            }
        });

    }

    private boolean isValidEmail(String email) {
        String regex = "^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$";
        return email.matches(regex);
    }

    public static synchronized ChannelForgetView creator() {
        if (instance == null) {
            instance = new ChannelForgetView();
        }
        return instance;
    }

}
