/*
 * Gives every channel its default behaviour by forwarding to the base SDK managers. appInit
 * records the Application and loads the domain config. mainInit records the main Activity and runs
 * the SDK init. Pay, report and logout copy the union entities into base SDK objects. Logout
 * clears the shared state in BGSession and ITXSession, then tells the game through a posted
 * runnable. The lifecycle hooks tell the websocket about foreground and background, and they route
 * activity and permission results back into the base SDK.
 */
package com.prisara.union.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.bg.sdk.init.BGInitListener;
import com.bg.sdk.init.BGInitManager;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportManager;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;
import com.prisara.union.listener.ITXOSListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base channel over the base SDK (com.bg.sdk); a channel overrides what it does its own way.
 */
public abstract class ITXDefaultChannel implements ITXOSListener {

    public String channelInfo;

    /**
     * Stores the Application as BGSession's context and asks BGInitManager to load the domain
     * config.
     */
    public void appInit(Application application) {
        BGSession.setApplicationContext(application);
        BGInitManager.getInstance().loadDomainCfg();
    }

    /**
     * The game's listener gets the base SDK's init result unchanged and must not be null.
     */
    public void mainInit(Activity activity, int screenOrientation, final ITXInitListener initListener) {
        BGSession.setMainActivity(activity);
        BGInitManager.getInstance().sdkInit(new BGInitListener() {
            @Override
            public void initFinish(Object result) {
                initListener.onInitFinish(result);
            }
        });
    }

    public abstract void login(ITXLoginListener listener);

    /**
     * Copies the order field by field into a BGOrderInfo, then pays through BGPayManager.
     * BGPayManager queries the pay switch first and then calls ITX3rdChannel.chPay.
     */
    public void pay(ITXOrderEntity entity) {
        BGOrderInfo orderInfo = BGOrderInfo.create();
        orderInfo.setTradeNo(entity.getTradeNo())
                .setRoleName(entity.getRoleName())
                .setMoney(entity.getMoney())
                .setRoleId(entity.getRoleId())
                .setProductId(entity.getProductId())
                .setProductName(entity.getProductName())
                .setProductValue(entity.getProductValue())
                .setRoleLevel(entity.getRoleLevel())
                .setServerId(entity.getServerId())
                .setServerName(entity.getServerName())
                .setServerZoneId(entity.getServerZoneId())
                .setServerUniqueId(entity.getServerUniqueId())
                .setOriginServerName(entity.getOriginServerName())
                .setRoleUniqueId(entity.getRoleUniqueId())
                .setNotifyUrl(entity.getNotifyUrl())
                .setCustom(entity.getCustom());
        orderInfo.setCurrency(entity.getCurrency());
        BGPayManager.getInstance().pay(orderInfo);
    }

    /**
     * The default does no role switching of its own. It only tells the game's registered listener,
     * with a null result.
     */
    public void switchRole() {
        if (ITXSession.getSwitchRoleListener() != null) {
            ITXSession.getSwitchRoleListener().onSwitchRoleFinish(null);
        }
    }

    /**
     * Logs out in two parts. The server is told only when a login exists, and its reply is only
     * logged. The local state is always cleared right away, without waiting for that request.
     * Login info becomes null, user info becomes an empty JSON object rather than null, the union
     * login entity is cleared and the float window is hidden.
     */
    public void loginOut() {
        if (BGSession.getLoginInfo() != null) {
            Map<String, String> params = BGParamsHelper.deviceParams();
            params.put("tx_id", BGSession.getLoginInfo().getUserId());
            params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
            BGHttp.post(BGUrl.BG_URL_LOGIN_OUT, params, false, new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> result, String code) {
                    ITXLog.d("loginOut: " + code);
                }
            });
        }
        BGSession.setLoginInfo(null);
        BGSession.setUserInfo(new JSONObject());
        ITXSession.setLoginEntity(null);
        BGFloatWinManager.getInstance().hideFloatWin();
        // Posted, so the socket closes after the push in hand (a server logout) is acknowledged,
        // and the game hears of it after the channel's own logout cleanup.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BGWebSocketManager.getInstance().disconnect();
                if (ITXSession.getLoginOutListener() != null) {
                    ITXSession.getLoginOutListener().onLoginOutFinish(null);
                }
            }
        });
    }

    public abstract void exit(ITXExitGameListener listener);

    /**
     * Copies the game's report into a BGDataEntity. BGReportManager remembers it as the current
     * role when its role id is non-empty.
     */
    public void reportData(ITXDataEntity entity) {
        BGReportManager.getInstance().reportData(BGDataEntity.create()
                .setRoleId(entity.getRoleId())
                .setRoleName(entity.getRoleName())
                .setRoleLevel(entity.getRoleLevel())
                .setRoleUniqueId(entity.getRoleUniqueId())
                .setServerId(entity.getServerId())
                .setServerName(entity.getServerName())
                .setServerRegion(entity.getServerRegion())
                .setServerUniqueId(entity.getServerUniqueId())
                .setServerZoneId(entity.getServerZoneId())
                .setOriginSrverId(entity.getOriginSrverId())
                .setOriginServerName(entity.getOriginServerName())
                .setExt(entity.getExt())
                .setDataType(entity.getDataType()));
    }

    public abstract void share();

    public abstract void invite();

    public abstract void showUserCenter();

    public abstract void reviewApp(BGSDKListener listener);

    /**
     * Empty hook; a channel with extra events overrides it.
     */
    public void extraEvent() {
    }

    /* lifecycle */

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    /**
     * Tells the server over the websocket that the game is in the foreground again. onStop sends
     * the matching "background".
     */
    public void onResume() {
        BGWebSocketManager.getInstance().send("foreground");
    }

    public void onPause() {
    }

    public void onStop() {
        BGWebSocketManager.getInstance().send("background");
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the mini-game result with data counts. Its "time" extra is passed on, and is 0 when
        // the extra is absent.
        if (requestCode == BGFloatWinManager.CODE_START_MINI_GAME && data != null) {
            BGFloatWinManager.getInstance().updateMiniGameConfig(data.getLongExtra("time", 0));
        }
    }

    /**
     * Routes every permission result to BGInitManager. The protected three-argument overload below
     * is a separate hook that this method does not call.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BGInitManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    protected void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
