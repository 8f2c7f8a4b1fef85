/*
 * Keeps the signed-in user's bind information and opens the profile and feedback screens.
 * getBindInfo replaces the shared info object with server data, pushes it into the session and
 * caches a small flag map for each user; clearInfo resets info to an empty object.
 * showUserFeedback needs a login entity and passes the email, plus role and server details when
 * known, to ChannelFeedbackActivity.
 */
package com.prisara.union.channel;

import android.content.Intent;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportManager;
import com.google.gson.Gson;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.channel.ui.ChannelFeedbackActivity;
import com.prisara.union.channel.ui.ChannelProfileView;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.prisara.union.entity.ITXLoginEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelProfileMgr {

    public static int REQUEST_CODE_PHOTO = 9999;

    private static ChannelProfileMgr instance;

    /**
     * Starts as an empty object and is replaced as a whole, never changed in place, so a reference
     * taken earlier from getInfo does not see later updates.
     */
    private JSONObject info = new JSONObject();

    private ChannelProfileMgr() {
    }

    public static ChannelProfileMgr getInstance() {
        if (instance == null) {
            instance = new ChannelProfileMgr();
        }
        return instance;
    }

    public JSONObject getInfo() {
        return info;
    }

    public void clearInfo() {
        info = new JSONObject();
    }

    public void showUserCenterView() {
        ChannelProfileView.creator().show(null);
    }

    /**
     * uid only forms the cache key; the request itself does not receive it. Each flag is "1" or
     * empty. For example, data with a non-empty email and is_bind_firebase "0" is saved under
     * bind_<uid> with email "1" and firebase "".
     */
    public void getBindInfo(String uid) {
        ChannelHttpAction.requestBindInfo(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> res, String errCode) {
                if ("200".equals(errCode)) {
                    info = (JSONObject) res.get("data");
                    BGSession.setUserInfo(info);

                    // 用户缓存本地的绑定信息
                    Map<String, String> bindInfoCache = new HashMap<>();
                    bindInfoCache.put("email", !info.optString("email").isEmpty() ? "1" : "");
                    bindInfoCache.put("firebase", info.optString("is_bind_firebase").equals("1") ? "1" : "");

                    // 保存绑定信息 key-value
                    String bindInfo = new Gson().toJson(bindInfoCache);
                    BGSPHelper.saveCustom("bind_" + uid, bindInfo);
                }
            }
        });
    }

    /**
     * Without a login entity, the method shows the os_profile_show_tip string as a toast and
     * returns. Any exception, such as a null ext map or no current activity, is logged, and the
     * screen does not open.
     */
    public void showUserFeedback() {
        try {
            ITXLoginEntity loginData = ITXSession.getLoginEntity();
            if (loginData == null) {
                ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_profile_show_tip")));
                return;
            }
            // A missing email is sent as an empty value.
            String email = loginData.getExt().get("email") == null ? "" : String.valueOf(loginData.getExt().get("email"));
            Intent intent = new Intent(ITXSession.getCurrentActivity(), ChannelFeedbackActivity.class);
            intent.putExtra("email", email);
            // Role extras are added only when a role has been reported; otherwise the activity
            // receives only the email.
            BGDataEntity roleInfo = BGReportManager.getInstance().getGameRoleInfo();
            if (roleInfo != null) {
                intent.putExtra("role_id", roleInfo.getRoleId());
                intent.putExtra("role_name", roleInfo.getRoleName());
                intent.putExtra("role_level", roleInfo.getRoleLevel());
                intent.putExtra("server_key", roleInfo.getServerId());
                intent.putExtra("server_name", roleInfo.getServerName());
            }
            ITXSession.getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            ITXLog.e(e.getMessage());
        }
    }


}
