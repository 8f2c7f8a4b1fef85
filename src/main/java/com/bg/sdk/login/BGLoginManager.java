/*
 * Runs every login request and the work that follows success. login merges device params with the
 * caller's params and posts them. On code "200" it parses DATA into BGLoginInfo, stores it in the
 * session and in token storage, connects the websocket and sets up the float window. Then it puts
 * the info under "info" and calls the listener. chLogin turns that map-and-code result into
 * BGLoginListener calls.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.floatwin.BGFloatWinManager;

import java.util.Map;

public class BGLoginManager {
    private static BGLoginManager instance;

    public static BGLoginManager getInstance() {
        if (instance == null) {
            instance = new BGLoginManager();
        }
        return instance;
    }

    /**
     * 渠道登录（账号密码、第三方参数）
     */
    public void chLogin(Map<String, String> params, final BGLoginListener listener) {
        login(BGUrl.BG_URL_LOGIN, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if ("200".equals(code)) {
                    listener.loginSuccess((BGLoginInfo) map.get("info"));
                } else {
                    // For example, code "500" with msg "bad" gives "500: bad"; a missing msg gives
                    // "500: null".
                    listener.loginFail(code + ": " + map.get(BGHttp.MSG));
                }
            }
        });
    }

    /**
     * 请求登录接口 url（/v2/user/login 或手机号登录 /v2/user/phone），成功时登录信息放在 "info" 下
     */
    public void login(String url, Map<String, String> params, boolean isShowLoading, final BGSDKListener listener) {
        Map<String, String> destParams = BGParamsHelper.deviceParams();
        // Caller params are put after device params, so a key found in both keeps the caller's
        // value.
        destParams.putAll(params);
        BGHttp.post(url, destParams, isShowLoading, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if ("200".equals(code)) {
                    // DATA is parsed from its toString text; on any other code nothing is parsed
                    // and "info" stays absent.
                    BGLoginInfo info = new BGGsonUtil().fromJson(map.get(BGHttp.DATA).toString(), BGLoginInfo.class);
                    // Session state is set before the listener runs, so the listener can already
                    // read BGSession.getLoginInfo.
                    onLoginSuccess(info);
                    map.put("info", info);
                }
                // Called for every code, with the map as BGHttp gave it, plus "info" on success.
                listener.onFinish(map, code);
            }
        });
    }

    private void onLoginSuccess(BGLoginInfo info) {
        BGSession.setLoginInfo(info);
        BGSPHelper.saveToken(info.getUserId(), info.getAuthorizeCode());
        // The websocket and float window start only after the session holds the new login info and
        // token.
        BGWebSocketManager.getInstance().connect();
        BGFloatWinManager.getInstance().createFloatWin(BGSession.getMainActivity());
        BGFloatWinManager.getInstance().initRedPointState();
    }
}
