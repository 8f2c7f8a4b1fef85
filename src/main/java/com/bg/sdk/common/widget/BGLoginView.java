/*
 * Builds a login popup from the biguo_login_view layout and sends the entered values to one of two
 * login paths. Phone logins post the phone and code to the phone-login URL through BGLoginManager;
 * name logins go through BGLoginAction. Both report to the shared loginResult listener, which
 * closes the popup with the result on "200" and otherwise shows a toast. One instance is shared
 * through creator, and BaseView supplies popupWindow, dismiss and toast.
 */
package com.bg.sdk.common.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * User-name login (account + password) or phone login (phone + verification code). On success
 * it dismisses with the login result.
 */
public class BGLoginView extends BaseView {
    /**
     * Made lazily in creator and kept for the process, so the popupWindow state carries across
     * calls.
     */
    private static BGLoginView instance;

    @Override
    protected void initView(Bundle bundle, BGSDKListener listener) {
        // While popupWindow is set, a new call returns at once, and the bundle and listener of
        // that call are not used.
        if (popupWindow != null) {
            BGLog.d("user is in the BGLoginView, waiting...");
            return;
        }
        // A missing key reads as false, so the user-name form is the default.
        final boolean isPhoneLogin = bundle.getBoolean("is_phone_login");
        View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_login_view"), null);
        popupWindow = new BGPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final EditText etAccount = view.findViewById(BGUIHelper.ID("bg_et_account"));
        final EditText etPassword = view.findViewById(BGUIHelper.ID("bg_et_password"));
        View btnSendCode = view.findViewById(BGUIHelper.ID("bg_btn_send_code"));
        // Both modes use the same two fields; only the title, hints, input types and the send-code
        // button change.
        if (isPhoneLogin) {
            ((TextView) view.findViewById(BGUIHelper.ID("bg_tv_login_title"))).setText("Phone login");
            etAccount.setHint("Phone number");
            etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
            etPassword.setHint("Verification code");
            etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            btnSendCode.setVisibility(View.VISIBLE);
            btnSendCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so the number typed at that moment is used.
                    sendCode(etAccount.getText().toString().trim());
                }
            });
        }

        view.findViewById(BGUIHelper.ID("bg_btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Both values are trimmed first, so input that is only whitespace counts as empty.
                if (account.isEmpty() || password.isEmpty()) {
                    BGLog.toast(isPhoneLogin ? "Please enter the phone number and the code" : "Please enter the account and the password");
                    return;
                }
                if (isPhoneLogin) {
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", account);
                    params.put("code", password);
                    BGLoginManager.getInstance().login(BGUrl.BG_URL_PHONE_LOGIN, params, true, loginResult);
                } else {
                    BGLoginAction.requestLogin(account, password, false, loginResult);
                }
            }
        });
        view.findViewById(BGUIHelper.ID("bg_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Shown centered only after every click listener is in place.
        popupWindow.showAtLocation(Gravity.CENTER);
    }

    private void sendCode(String phone) {
        if (phone.isEmpty()) {
            BGLog.toast("Please enter the phone number");
            return;
        }
        // Starts from the common params, which also uses up any pending temp params, then adds the
        // phone.
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("phone", phone);
        BGHttp.post(BGUrl.BG_URL_SEND_CODE, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // The reply only produces a toast; the send-code button and fields are not
                // changed.
                toast(map, code);
            }
        });
    }

    /**
     * Shared by both login paths: "200" closes the popup and hands the map and code on, while any
     * other code keeps the popup open for another try.
     */
    private final BGSDKListener loginResult = new BGSDKListener() {
        @Override
        public void onFinish(Map<String, Object> map, String code) {
            if ("200".equals(code)) {
                dismiss(map, code);
            } else {
                toast(map, code);
            }
        }
    };

    /**
     * Synchronized so two threads can't create two instances.
     */
    public static synchronized BGLoginView creator() {
        if (instance == null) {
            instance = new BGLoginView();
        }
        return instance;
    }
}
