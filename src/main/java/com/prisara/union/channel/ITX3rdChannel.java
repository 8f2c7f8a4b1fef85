/*
 * Adapts a channel to a common game-facing interface for login, payment, exit, event reporting,
 * lifecycle forwarding and social extras, wrapping an underlying SDK and several channel managers.
 * Startup is split into appInit on the Application, then mainInit on the main Activity, whose
 * completion sets isInitSuc and builds innerLoginListener, which login needs. Login picks guest,
 * UI or token login from saved preferences, and each success path meets in handleLoginSuc. That
 * method saves the login type, fetches prices and notifies the game. Special-event reports go
 * through a server check with delayed retries before they reach the base reporting and
 * ChannelReportMgr.
 */
package com.prisara.union.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.BGLoginListener;
import com.bg.sdk.pay.BGOrderInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.channel.ui.ChannelExitView;
import com.prisara.union.channel.util.AFUtil;
import com.prisara.union.channel.util.FireBaseUtil;
import com.prisara.union.common.ITXDefaultChannel;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.prisara.union.common.ITXUtils;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道功能类
 *
 */

public class ITX3rdChannel extends ITXDefaultChannel{
    private boolean isReviewState = false;
    /**
     * Set only by the mainInit completion callback; until then login shows a toast and returns.
     */
    private boolean isInitSuc;
    /**
     * Set by login even when init is not yet done, so the mainInit callback can replay the login
     * once the SDK is ready.
     */
    private boolean isLogin;
    private ITXLoginListener loginListener;
    /**
     * Built in initLoginListener during mainInit; login passes it to the login UI and to token
     * login, so it is null before init finishes.
     */
    private BGSDKListener innerLoginListener;
    private BGSDKListener amountListener;
    private BGSDKListener shareListener;
    private BGSDKListener inviteListener;
    private BGSDKListener reviewListener;

    public ITX3rdChannel() {
        channelInfo = "os - auth-1.5.0 - 18.1.3 - 1.0.37";
    }

    /**
     * 渠道SDK基础配置初始化
     */
    @Override
    public void appInit(Application application) {
        super.appInit(application);

        // Both IDs are only read here for debug logging.
        String client_id = BGCHParams.getParams("client_id");
        String af_id = BGCHParams.getParams("af_id");

        ITXLog.d("fb_id: " + BGCHParams.getParams("com.facebook.sdk.ApplicationId"));
        ITXLog.d("fb_token: " + BGCHParams.getParams("com.facebook.sdk.ClientToken"));
        ITXLog.d("client_id: " + client_id);
        ITXLog.d("af_id: " + af_id);

        ChannelReportMgr.initCfg(application);
        // Every callback registered here is empty.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Exceptions from the ANDROID_ID lookup are swallowed so app init always continues; the
        // value is added as the "serial" extend parameter only when it is not empty.
        try {
            String serial = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!"".equals(serial)) {
                BGParamsHelper.addExtendParams("serial", serial);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 渠道SDK内部初始化
     */
    @Override
    public void mainInit(final Activity gameMainActivity, int initFlag, final ITXInitListener initListener) {
        // Wraps the game's init listener so channel setup runs first and the game is notified only
        // after that. initLoginListener runs before the game callback, so innerLoginListener
        // exists by the time any login is replayed. If the game calls login inside its own
        // callback, isInitSuc is still false, so that call only records the request. The isLogin
        // check just below then replays it.
        super.mainInit(gameMainActivity, initFlag, new ITXInitListener() {
            @Override
            public void onInitFinish(Object result) {
                ChannelLoginMgr.getFacebookCallbackMgr();
                ChannelPayMgr.getInstance().initPay(gameMainActivity);
                initLoginListener();
                initListener.onInitFinish(result);
                ChannelReportMgr.initLog();
                isInitSuc = true;
                if(isLogin && loginListener != null) {
                    login(loginListener);
                }
                ChannelPayMgr.getInstance().initSwh();
            }
        });
    }

    private void initLoginListener() {
        // Social logins (google, facebook, apple) are exchanged through a Firebase login before
        // success is reported. A "token" result already carries BGLoginInfo under "info". Null
        // results and unknown types are ignored.
        innerLoginListener = new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> result, String resultMsg) {
                if(result == null || result.get("type") == null) {
                    return;
                }
                String type = result.get("type").toString();
                switch (type) {
                    case "google":
                    case "facebook":
                    case "apple":
                        ChannelLoginMgr.firebaseLogin(type, new BGLoginListener() {
                            @Override
                            public void loginSuccess(BGLoginInfo bgLoginInfo) {
                                ChannelLoginMgr.hideLoginView();
                                ITXLog.e("firebase ---- login suc.");
                                handleLoginSuc(bgLoginInfo, bgLoginInfo.getUserId(), "token");
                            }

                            @Override
                            public void loginFail(String errMsg) {
                                ITXLog.e("firebase ---- login failed：" + errMsg);
                                loginListener.loginFail(errMsg);
                            }
                        });
                        break;

                    case "token":
                        BGLoginInfo bgLoginInfo = (BGLoginInfo) result.get("info");
                        handleLoginSuc(bgLoginInfo, bgLoginInfo.getUserId(), "token");
                        break;
                }
            }
        };
    }

    /**
     *  登录接口继承
     */
    @Override
    public void login(final ITXLoginListener loginListener) {
        // The listener and the login request are stored before the init check, so a call made
        // before init completes is not lost.
        this.loginListener = loginListener;
        isLogin = true;
        if(!isInitSuc) {
            ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_init_first")));
            return;
        }

        // 首次登录
        if(BGSPHelper.loadCustom("is_first_login").isEmpty()) {
            firstLogin();
            return;
        }

        // 调用登录（显示登录UI）
        if(BGSPHelper.loadCustom("type_login").isEmpty()) {
            ChannelLoginMgr.showLoginView(innerLoginListener);
            return;
        }

        // Token登录
        ChannelLoginMgr.tokenLogin(innerLoginListener);
    }

    /**
     * On success this saves the first-login flag and the guest uid, so the next login() call no
     * longer takes this path.
     */
    private void firstLogin() {
        ChannelLoginMgr.guestLogin(new BGLoginListener() {
            @Override
            public void loginSuccess(BGLoginInfo bgLoginInfo) {
                BGSPHelper.saveCustom("is_first_login", "no");
                BGSPHelper.saveCustom("os_guest_uid", bgLoginInfo.getUserId());
                handleLoginSuc(bgLoginInfo, bgLoginInfo.getUserId(), "token");
            }

            @Override
            public void loginFail(String errMsg) {
                loginListener.loginFail(errMsg);
            }
        });
    }

    /**
     * Shared success path for guest, social and token logins. Every caller passes "token" as type,
     * so "type_login" is always saved as "token", and the next login() goes straight to token
     * login.
     */
    private void handleLoginSuc(BGLoginInfo bgLoginInfo, String userId, String type) {
        if(bgLoginInfo.getExt() != null && bgLoginInfo.getExt().get("open_id") != null) {
            BGParamsHelper.addExtendParams("open_id", bgLoginInfo.getExt().get("open_id").toString());
        }

        // String.valueOf makes a numeric 1 and the string "1" both match, and a missing key
        // becomes "null" and does not match.
        if(bgLoginInfo.getExt() != null && "1".equals(String.valueOf(bgLoginInfo.getExt().get("is_show_cmp")))) {
            CmpSDKMgr.getInstance().init(ITXSession.getCurrentActivity());
        }

        // 上报登录落库
        ChannelReportMgr.sdkLoginLog(bgLoginInfo);

        // 存储登录方式
        BGSPHelper.saveCustom("type_login", type);

        // 获取计费点价格
        getProductAmount();

        // 打点广告位、打点分包
        bgLoginInfo.setAdPositionId(BGCHParams.getParams("TX_AD_POSITION_ID"));
        // The ad position and package IDs are set before the entity is converted for the game
        // listener, so the game receives them.
        bgLoginInfo.setPackageId(BGCHParams.getParams("TX_PACKAGE_ID"));

        if (loginListener != null) {
            loginListener.loginSuccess(ITXUtils.entityExchange(bgLoginInfo));
        }
        // 账号切换提示
        ChannelLoginMgr.showSwitchAccountTips(bgLoginInfo, null);

        // This goes through this.reportData as a special event, so it takes the server-checked
        // path in handleReport.
        if(bgLoginInfo.isFirstLogin()) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("event_name", "complete_registration");
            ITX3rdChannel.this.reportData(ITXDataEntity.create().setExt(eventMap).setDataType(ITXDataEntity.REPORT_SPECIAL_EVENT));
        }
    }

    /**
     * 渠道支付：开关打开或订单需切换时显示支付界面，否则直接支付
     */
    public static void chPay(BGOrderInfo orderInfo) {

        try {
            if(BGSession.getInitModel().getIs_swh() == 1 || ChannelPayMgr.getInstance().isSwh(orderInfo.getTradeNo())) {
                ChannelPayMgr.getInstance().showPayView(orderInfo);
                return;
            }
            ChannelPayMgr.getInstance().pay(orderInfo);
        } catch (Exception e) {
            ITXLog.e("pay failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 退出接口继承
     */
    @Override
    public void loginOut() {
        // Base logout runs first, then the Firebase sign-out, whose exceptions are ignored. After
        // that the open_id extend parameter is blanked, the stored login type and token are
        // touched, and profile data is cleared.
        super.loginOut();

        try {
            // Google
            FirebaseAuth.getInstance().signOut();
        }catch (Exception e) {}


        BGParamsHelper.addExtendParams("open_id", "");
        BGSPHelper.loadCustomOnce("type_login");
        BGSPHelper.clearToken();
        ChannelProfileMgr.getInstance().clearInfo();
    }

    /**
     * 退出游戏，在此方法中判断渠道是否需要弹出退出框
     */
    @Override
    public void exit(final ITXExitGameListener exitGameListener) {
        // Only a "200" result notifies the game and then ends the process with System.exit(0). Any
        // other result leaves the game running without calling the listener.
        ChannelExitView.creator().show(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> result, String resultMsg) {
                if("200".equals(resultMsg)) {
                    exitGameListener.onExitFinish(null);
                    System.exit(0);
                }
            }
        });
    }

    /*****************************************数据上报*************************************************/

    /**
     * 数据上报接口
     */
    @Override
    public void reportData(ITXDataEntity dataEntity) {
        // Enter-game reports also trigger faceRecharge, and then take the normal routing below.
        if(dataEntity.getDataType() == ITXDataEntity.REPORT_ENTER_GAME) {
            ChannelPayMgr.getInstance().faceRecharge(dataEntity);
        }

        // True means the event was fully handled here, possibly asynchronously, so it must not be
        // reported again.
        if(handleReport(dataEntity)){
            return;
        }

        report(dataEntity);
    }

    /**
     * OS事件拦截处理
     */
    private boolean handleReport(final ITXDataEntity dataEntity){
        // 判断是否为事件上报
        if(dataEntity.getDataType() == ITXDataEntity.REPORT_SPECIAL_EVENT) {

            String eventName = String.valueOf(dataEntity.getExt().get("event_name"));
            // A loading-completed event goes to ChannelReportMgr with its original type. It is
            // then changed in place to REPORT_LOADING_FINISH for the base channel, with no server
            // round trip.
            if("loading_completed".equals(eventName)) {
                ChannelReportMgr.reportData(dataEntity);
                dataEntity.setDataType(ITXDataEntity.REPORT_LOADING_FINISH);
                super.reportData(dataEntity);
                return true;
            }

            ChannelHttpAction.osEventReport(eventName, dataEntity, new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> extraInfo, String resultMsg) {
                    // On a "200" reply the stored retry count for this event is read once. The
                    // event is reported locally only if data.need_report is "1". If the reply data
                    // cannot be read, the event is reported anyway.
                    if("200".equals(resultMsg)) {
                        BGSPHelper.loadCustomOnce(eventName);
                        try {
                            JSONObject jsonData = (JSONObject) extraInfo.get("data");
                            String need_report = jsonData.getString("need_report");
                            if("1".equals(need_report)) {
                                report(dataEntity);
                            }
                        }catch (Exception e) {
                            report(dataEntity);
                        }
                    }else {
                        // The retry count is kept in preferences under the event name, and 1 is
                        // used when it is missing or not a number. On the first failure the count
                        // is 1, so 2 is saved and a retry runs 5 s later. The next failure saves 3
                        // and retries again. On the third failure the count is 3, so the event is
                        // reported locally without further retries.
                        int reportCount =1;
                        try {
                            reportCount = Integer.parseInt(BGSPHelper.loadCustom(eventName));
                        }catch (Exception e){}

                        if(reportCount >= 3) {
                            BGSPHelper.loadCustomOnce(eventName);
                            report(dataEntity);
                            return;
                        }
                        reportCount ++;
                        BGSPHelper.saveCustom(eventName, String.valueOf(reportCount));
                        BGSession.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleReport(dataEntity);
                            }
                        }, 5000);
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * 执行上报
     */

    private void report(ITXDataEntity dataEntity) {
        // Sends the event to both the base channel and ChannelReportMgr.
        ITX3rdChannel.super.reportData(dataEntity);
        ChannelReportMgr.reportData(dataEntity);
    }

    /*****************************************生命周期*************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The CMP manager gets pause, destroy and configuration events after the base handling.
        CmpSDKMgr.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CmpSDKMgr.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager receives the result when it exists. If it is null it is
        // created here, and this particular result is not forwarded to it.
        if(ChannelLoginMgr.callbackManager != null) {
            ChannelLoginMgr.callbackManager.onActivityResult(requestCode, resultCode, data);
        }else {
            ChannelLoginMgr.callbackManager = ChannelLoginMgr.getFacebookCallbackMgr();
        }
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CmpSDKMgr.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, permissions, grantResults);
    }

    /*****************************************扩展功能*************************************************/

    @Override
    public void share() {
        // Uses the listener stored by setShareListener; the AppsFlyer and Firebase share events
        // are logged right away, without waiting for the share result.
        ChannelLoginMgr.facebookShare(shareListener);
        AFUtil.logEvent("af_share", null);
        FireBaseUtil.getInstance().log("share", null);
    }

    @Override
    public void invite() {
        // Like share, this uses the listener stored by setInviteListener and logs the invite
        // events at once.
        ChannelLoginMgr.facebookInvite(inviteListener);
        AFUtil.logEvent("af_invite", null);
        FireBaseUtil.getInstance().log("invite", null);
    }

    /**
     * 获取 计费点价格接口
     */
    @Override
    public void getProductAmount() {
        // Also called after every successful login, so prices go to whatever listener
        // setProductAmount last stored.
        ChannelPayMgr.getInstance().getPriceList(amountListener);
    }

    @Override
    public void setProductAmount(BGSDKListener amountListener) {
        this.amountListener = amountListener;
    }

    @Override
    public void setShareListener(BGSDKListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void setInviteListener(BGSDKListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    public void showCmpProtocol() {
        CmpSDKMgr.getInstance().forceOpenProtocol();
    }

    @Override
    public void showUserCenter() {
        ITXLog.d("showUserCenter.");
        ChannelProfileMgr.getInstance().showUserCenterView();
    }

    @Override
    public void showUserFeedback() {
        ITXLog.d("showUserFeedback.");
        ChannelProfileMgr.getInstance().showUserFeedback();
    }

    @Override
    public void reviewApp(BGSDKListener reviewListener) {
        // Keeps the listener in a field and forwards it, with a true flag, to the login manager's
        // matching call.
        this.reviewListener = reviewListener;
        ChannelLoginMgr.reviewApp(true, reviewListener);
    }
}
