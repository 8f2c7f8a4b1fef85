/*
 * Offers static entry points for password login, quick account creation and token login. Password
 * and token login go through BGLoginManager.login, which adds device params and sets up the
 * session on code "200". Quick registration posts device params straight to BGHttp. Each method
 * gives the caller's listener the map and code it received, after doing its own step on success.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BGLoginAction {

    /**
     * 账号密码登录，成功后记入登录历史
     *
     * @param isEncrypted 密码是否已加密；未加密且不超过16位的密码按 md5(md5(pwd)+pwd) 发送
     */
    public static void requestLogin(final String account, final String password, boolean isEncrypted, final BGSDKListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        // An unencrypted password of up to 16 characters, such as "abc123", is sent as
        // md5(md5("abc123") + "abc123"); a 20-character one goes unchanged. password must be
        // non-null unless isEncrypted is true.
        params.put("password", isEncrypted || password.length() > 16 ? password
                : BGHttp.stringToMD5(BGHttp.stringToMD5(password) + password));
        BGLoginManager.getInstance().login(BGUrl.BG_URL_LOGIN, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if ("200".equals(code)) {
                    // History keeps the password as it was passed in, not the value that was sent.
                    BGLoginInfoManager.saveLoginInfoHistory(account, password);
                }
                // listener must be non-null; it is called for every code.
                listener.onFinish(map, code);
            }
        });
    }

    /**
     * 快速注册账号，回调中带 account、password
     */
    public static void requestNewAccount(final BGSDKListener listener) {
        BGHttp.post(BGUrl.BG_URL_FAST_ACCOUNT, BGParamsHelper.deviceParams(), true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if ("200".equals(code)) {
                    // On "200", DATA must be a JSONObject. optString yields "" for a missing key,
                    // so account and password are never null in the map.
                    JSONObject data = (JSONObject) map.get(BGHttp.DATA);
                    map.put("account", data.optString("account"));
                    map.put("password", data.optString("password"));
                }
                listener.onFinish(map, code);
            }
        });
    }

    /**
     * Token 登录，成功时 BGLoginInfo 在回调的 "info" 下
     */
    public static void requestTokenLogin(String userId, String token, BGSDKListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tx_id", userId);
        params.put("token", token);
        // Passes false for isShowLoading and saves no history.
        BGLoginManager.getInstance().login(BGUrl.BG_URL_LOGIN, params, false, listener);
    }
}
