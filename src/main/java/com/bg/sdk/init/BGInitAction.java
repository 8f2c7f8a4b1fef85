/*
 * Builds and sends the SDK's startup HTTP requests: init, forced update, anti-addiction, mini-game
 * info and package certificate. Each one starts from the device parameters from BGParamsHelper and
 * posts to a fixed path through BGHttp. requestSdkInit fills BGSession's init model, which
 * requestForceUpdate reads, so init must succeed first. The forced-update request adds the user id
 * and authorize code when a login exists, and the anti-addiction request needs a login to be sent
 * at all.
 */
package com.bg.sdk.init;

import android.Manifest;
import android.content.pm.PackageManager;

import com.bg.sdk.check.BGCheckManager;
import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;

import java.util.Map;

import org.json.JSONObject;

public class BGInitAction {

    /**
     * Reports which of three permissions are granted as a comma-separated list of short names;
     * e.g. phone and location granted gives "READ_PHONE_STATE,ACCESS_FINE_LOCATION", and none
     * granted gives an empty string.
     */
    public static void requestSdkInit(final BGSDKListener callback) {
        Map<String, String> param = BGParamsHelper.deviceParams();
        StringBuffer sb = new StringBuffer();
        // Uses the main activity, so it must be set in the session before this is called.
        int phonePermiss = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int storagePermiss = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermiss = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (phonePermiss == PackageManager.PERMISSION_GRANTED) {
            // The short name is the text after the last dot of the permission constant.
            sb.append(Manifest.permission.READ_PHONE_STATE.substring(Manifest.permission.READ_PHONE_STATE.lastIndexOf(".") + 1));
        }
        if (storagePermiss == PackageManager.PERMISSION_GRANTED) {
            // A comma is added only when the list already holds a name, so the result never starts
            // with a comma.
            if (sb.length() > 0) sb.append(",");
            sb.append(Manifest.permission.WRITE_EXTERNAL_STORAGE.substring(Manifest.permission.WRITE_EXTERNAL_STORAGE.lastIndexOf(".") + 1));
        }
        if (locationPermiss == PackageManager.PERMISSION_GRANTED) {
            if (sb.length() > 0) sb.append(",");
            sb.append(Manifest.permission.ACCESS_FINE_LOCATION.substring(Manifest.permission.ACCESS_FINE_LOCATION.lastIndexOf(".") + 1));
        }
        param.put("main_permission", sb.toString());
        BGHttp.post("/v2/init/init", param, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (code.equals("200")) {
                    // Only a 200 response replaces the session init model; the result is logged
                    // and the callback runs for every response code.
                    BGInitModel initModel = new BGGsonUtil().fromJson(data.get("data").toString(), BGInitModel.class);
                    BGSession.setInitModel(initModel);
                }
                BGCheckManager.getInstance().logResult("游戏初始化", "game_init", data, code);
                callback.onFinish(data, code);
            }
        });
    }

    public static void requestForceUpdate(String type, final BGSDKListener callback) {
        // Without the force-update flag no request is made, and a non-null callback gets null data
        // and code.
        if (BGSession.getInitModel().getIs_force_update() != 1) {
            if (callback != null) {
                callback.onFinish(null, null);
            }
            return;
        }
        Map<String, String> param = BGParamsHelper.deviceParams();
        param.put("type", type);
        if (BGSession.getLoginInfo() != null) {
            param.put("tx_id", BGSession.getLoginInfo().getUserId());
            param.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        }
        // The callback is not used on this path; a 200 response with is_force 1 shows the strong
        // update dialog with the full response.
        BGHttp.post("/v2/popup/forceUpgrade", param, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (code.equals("200")) {
                    JSONObject retData = (JSONObject) data.get("data");
                    if (retData.optInt("is_force") == 1) {
                        BGTipsManager.getInstance().showStrongUpdate(data);
                    }
                }
            }
        });
    }

    public static void requestAntiAddiction(BGSDKListener callback) {
        // Without a login no request is made and the callback gets null data and code, so the
        // callback must not be null.
        if (BGSession.getLoginInfo() == null) {
            callback.onFinish(null, null);
            return;
        }
        Map<String, String> param = BGParamsHelper.deviceParams();
        param.put("tx_id", BGSession.getLoginInfo().getUserId());
        param.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        // The raw response goes straight to the caller's callback.
        BGHttp.post("/v2/user/checkAntiIndulgence", param, false, callback);
    }

    public static void requestMiniGameInfo(BGSDKListener callback) {
        BGHttp.post("/v2/util/miniGame", BGParamsHelper.deviceParams(), false, callback);
    }

    public static void requestMsaInfo(BGSDKListener callback) {
        BGHttp.post("/v2/info/getPackageCert", BGParamsHelper.deviceParams(), false, callback);
    }

}
