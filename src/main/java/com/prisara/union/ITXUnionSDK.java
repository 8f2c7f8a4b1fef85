/*
 * Static entry point for a game SDK that forwards each game-facing call (login, pay, roles,
 * sharing, reporting, lifecycle events) to the channel object returned by
 * ITXChannelManager.getInstance().Channel(). appInit runs once per process from the Application.
 * It registers activity callbacks that keep ITXSession's current activity, the location helper and
 * the ad standby manager in step with the screen, then initialises the channel and tags the extend
 * params with the version strings. mainInit stores the main activity and logout listener in
 * ITXSession, then starts the channel's own init. Most forwarding methods are static, but the last
 * three are instance methods and need an ITXUnionSDK object.
 */
package com.prisara.union;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGLocationHelper;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.hotfix.BGHotFixManager;
import com.prisara.ad.common.ITXAdStandbyManager;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;
import com.prisara.union.listener.ITXLoginOutListener;
import com.prisara.union.listener.ITXSwitchRoleListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ITXUnionSDK {

    /**
     * Logged during appInit and sent as the tx_sdk_version extend param.
     */
    public static final String VERSION = "7.3.20";

    /**
     * Logged during appInit and sent as the tx_casual_game_version extend param.
     */
    public static final String VERSION_CASUAL_GAMES = "5.3";

    /**
     * Set by the first appInit(Application) call; every later call sees true and returns before
     * registering a second set of lifecycle callbacks.
     */
    public static boolean isInit = false;

    /**
     * app 初始化
     */
    public static void appInit(Application application, String oaidVersion) {
        // These two steps run ahead of the isInit guard, so on every call of this overload they
        // run again. On the first call the hot-fix init also runs again inside the delegate.
        BGHotFixManager.getInstance().init(application);
        BGSession.setOaidVersion(oaidVersion);
        appInit(application);
    }

    /**
     * app 初始化
     */
    public static void appInit(Application application) {

        // The lifecycle callbacks are registered only once per process because of this guard.
        if (isInit) return;
        isInit = true;
        BGHotFixManager.getInstance().init(application);
        
        //监听Activity
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The activity becomes current as soon as it is created, before it is resumed, and
                // the standby manager learns its class name.
                ITXSession.setCurrentActivity(activity);
                ITXAdStandbyManager.getInstance().updateCurClassName(activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Paired with update(-1) in onActivityStopped, so each start passes +1 and each
                // stop passes -1.
                BGLocationHelper.getInstance().update(1);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set again on resume so that going back to an earlier activity makes it current
                // once more.
                ITXSession.setCurrentActivity(activity);
                // Clears any mask view the standby manager holds for the class now in front.
                ITXAdStandbyManager.getInstance().removeMaskView(activity.getLocalClassName());
                ITXLog.e("class name => " + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                BGLocationHelper.getInstance().update(-1);
                // Pauses the standby manager for the class that left the screen.
                ITXAdStandbyManager.getInstance().pause(activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        ITXLog.e("当前SDK版本--:" + ITXUnionSDK.VERSION);
        ITXLog.e("当前休闲游戏版本--:" + ITXUnionSDK.VERSION_CASUAL_GAMES);
        ITXLog.e("当前游戏包名--:" + application.getPackageName());
        // The channel's appInit runs only after the callbacks are registered, so activities it
        // opens are tracked.
        ITXChannelManager.getInstance().Channel().appInit(application);
        // Each request built through BGParamsHelper then carries both version strings.
        BGParamsHelper.addExtendParams("tx_sdk_version", ITXUnionSDK.VERSION);
        BGParamsHelper.addExtendParams("tx_casual_game_version", ITXUnionSDK.VERSION_CASUAL_GAMES);
    }

    /**
     * 游戏入口 初始化
     */
    public static void mainInit(Activity activity, int screenOrientation, ITXInitListener listener, ITXLoginOutListener loginOutListener) {
        // The main activity and logout listener are stored first, so they are already set when the
        // channel's mainInit runs.
        ITXSession.setMainActivity(activity);
        ITXSession.setLoginOutListener(loginOutListener);
        ITXChannelManager.getInstance().Channel().mainInit(activity, screenOrientation, listener);
    }

    /**
     * 登录
     */
    public static void login(ITXLoginListener listener) {
        ITXChannelManager.getInstance().Channel().login(listener);
    }

    /**
     * 支付
     */
    public static void pay(ITXOrderEntity params) {
        ITXChannelManager.getInstance().Channel().pay(params);
    }

    /**
     * 初始化切换角色监听
     */
    public static void initSwitchRole(ITXSwitchRoleListener listener) {
        // Only stores the listener in ITXSession; the channel is not contacted until switchRole is
        // called.
        ITXSession.setSwitchRoleListener(listener);
    }

    /**
     * 切换角色
     */
    public static void switchRole() {
        ITXChannelManager.getInstance().Channel().switchRole();
    }

    /**
     * 注销
     */
    public static void loginOut() {
        ITXChannelManager.getInstance().Channel().loginOut();
    }

    /**
     * 退出游戏
     */
    public static void exit(ITXExitGameListener listener) {
        ITXChannelManager.getInstance().Channel().exit(listener);
    }

    /**
     * 上传玩家数据
     */
    public static void reportData(ITXDataEntity entity) {
        // reportData is the only forwarding call wrapped in a catch: a channel exception is logged
        // with the entity's text instead of reaching the caller.
        try {
            ITXChannelManager.getInstance().Channel().reportData(entity);
        } catch (Exception e) {
            ITXLog.e("上报数据异常：" + entity.toString());
            e.printStackTrace();
        }

    }

    /**
     * 分享
     */
    public static void share() {
        ITXChannelManager.getInstance().Channel().share();
    }

    /**
     * 邀请
     */
    public static void invite() {
        ITXChannelManager.getInstance().Channel().invite();
    }

    /**
     * 用户中心
     */
    public static void showUserCenter() {
        ITXChannelManager.getInstance().Channel().showUserCenter();
    }

    public static void getProductAmount() {
        ITXChannelManager.getInstance().Channel().getProductAmount();
    }

    public static void setProductAmount(BGSDKListener listener) {
        ITXChannelManager.getInstance().Channel().setProductAmount(listener);
    }

    /**
     * 分享监听
     */
    public static void setShareListener(BGSDKListener listener) {
        ITXChannelManager.getInstance().Channel().setShareListener(listener);
    }

    /**
     * 邀请监听
     */
    public static void setInviteListener(BGSDKListener listener) {
        ITXChannelManager.getInstance().Channel().setInviteListener(listener);
    }

    /**
     * 评价
     */
    public static void reviewApp(BGSDKListener listener) {
        ITXChannelManager.getInstance().Channel().reviewApp(listener);
    }

    public static void showCmpProtocol() {
        ITXChannelManager.getInstance().Channel().showCmpProtocol();
    }

    public static void showUserFeedback() {
        ITXChannelManager.getInstance().Channel().showUserFeedback();
    }

    public static void extraEvent() {
        ITXChannelManager.getInstance().Channel().extraEvent();
    }

    /**
     * Fetches BGSession.getUserInfo by reflection and invokes it as a static method. On any
     * reflective failure the empty JSONObject made here is returned; a null result from the method
     * is returned as null.
     */
    public static JSONObject getITXUserInfo() {
        JSONObject userInfo = new JSONObject();
        try {
            Class clazz = Class.forName("com.bg.sdk.common.BGSession");
            Method method = clazz.getDeclaredMethod("getUserInfo");
            userInfo = (JSONObject) method.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Each call builds a new two-entry map whose values are read from BGCHParams at that moment.
     */
    @Deprecated
    /**
     * 即将废弃
     */
    public static Map<String, String> getITXParams() {
        Map<String, String> map = new HashMap<>();
        map.put("ad_position_id", BGCHParams.getParams("TX_AD_POSITION_ID"));
        map.put("package_id", BGCHParams.getParams("TX_PACKAGE_ID"));
        ITXLog.e("getITXParams ==== >>>>>>>>>>动态获取参数！");
        return map;
    }

    /**
     * The on* methods below are meant to be called from the host activity's matching callbacks,
     * passing each one straight to the channel.
     */
    public static void onCreate(Bundle savedInstanceState) {
        ITXChannelManager.getInstance().Channel().onCreate(savedInstanceState);
    }


    public static void onStart() {
        ITXChannelManager.getInstance().Channel().onStart();
    }

    public static void onRestart() {
        ITXChannelManager.getInstance().Channel().onRestart();
    }

    public static void onResume() {
        ITXChannelManager.getInstance().Channel().onResume();
    }

    public static void onPause() {
        ITXChannelManager.getInstance().Channel().onPause();
    }

    public static void onStop() {
        ITXChannelManager.getInstance().Channel().onStop();
    }

    public static void onDestroy() {
        ITXChannelManager.getInstance().Channel().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        ITXChannelManager.getInstance().Channel().onNewIntent(intent);
    }

    /**
     * The activity is passed through so the channel can match the result to the screen that asked
     * for it.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ITXChannelManager.getInstance().Channel().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ITXChannelManager.getInstance().Channel().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Unlike the other lifecycle forwards, this and the two focus methods are instance methods, so
     * callers need an ITXUnionSDK instance.
     */
    public void onConfigurationChanged(Configuration configuration) {
        ITXChannelManager.getInstance().Channel().onConfigurationChanged(configuration);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ITXChannelManager.getInstance().Channel().onWindowFocusChanged(hasFocus);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ITXChannelManager.getInstance().Channel().onWindowFocusChanged(activity, hasFocus);
    }

}
