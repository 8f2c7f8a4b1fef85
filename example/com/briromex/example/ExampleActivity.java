/*
 * The example game's main activity: the host app's part of the SDK (mainInit, the lifecycle
 * forwarders) and the SDK calls a game makes, each as a plain method. Every callback the SDK gives
 * is printed with the prefix "[game] ". After init it logs in (the first start registers a guest).
 */
package com.briromex.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bg.sdk.common.BGSDKListener;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXLoginListener;

import java.util.HashMap;
import java.util.Map;

/**
 * ExampleActivity's SDK calls are plain public methods so that a driver such as ExampleRun can
 * call them on the built activity. Each one is only a thin call into ITXUnionSDK.
 */
public class ExampleActivity extends Activity {

    /**
     * The field is created with the activity, so each ExampleActivity instance forwards to its own
     * ITXUnionSDK object. Every other call in this class goes through static methods.
     */
    private final ITXUnionSDK sdk = new ITXUnionSDK(); // the forwarders that are instance methods
    /**
     * Set by loginSuccess and cleared by the logout callback. ExampleRun polls it for non-null to
     * learn that login finished, so it is null before the first login and after a logout.
     */
    public ITXLoginEntity user;

    /**
     * Static so that the anonymous listeners and lambdas can log without holding the activity.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * Builds a listener that only logs, with what as the label, so one factory serves product
     * prices, share, invite and review. Example: printer("share") answered with code "200" and an
     * empty map prints "[game] share: code=200 {}".
     */
    private static BGSDKListener printer(final String what) {
        return new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                print(what + ": code=" + code + " " + map);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mainInit takes the activity, the landscape orientation and two callbacks: the first
        // receives the init result and the second a logout result. The setters that follow
        // register the remaining listeners, and onCreate is forwarded last.
        ITXUnionSDK.mainInit(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, result -> {
            print("init finished: " + result);
            // Posting to the decor view runs login on a later pass of the main looper, after this
            // callback has returned, instead of from inside the SDK's init callback.
            getWindow().getDecorView().post(this::login); // once the SDK has finished its own setup
        }, result -> {
            print("logged out: " + result);
            // Clearing user lets anything that checks game.user see the logout.
            user = null;
        });
        ITXUnionSDK.initSwitchRole(result -> print("switch role: " + result));
        ITXUnionSDK.setProductAmount(printer("product prices"));
        ITXUnionSDK.setShareListener(printer("share"));
        ITXUnionSDK.setInviteListener(printer("invite"));
        ITXUnionSDK.onCreate(savedInstanceState);
    }

    // ---- the SDK calls ----

    public void login() {
        // Success stores the entity in user, which ExampleRun waits on. Failure only logs and
        // leaves user as it was.
        ITXUnionSDK.login(new ITXLoginListener() {
            @Override
            public void loginSuccess(ITXLoginEntity entity) {
                user = entity;
                print("login success: " + entity);
            }

            @Override
            public void loginFail(String msg) {
                print("login failed: " + msg);
            }
        });
    }

    public void pay(String productId, int money) {
        // The trade number is "cp" followed by the current time in milliseconds. Role, server,
        // product name and value are fixed sample values; only productId and money change per
        // call, and the notify URL is sent empty.
        ITXUnionSDK.pay(ITXOrderEntity.create()
                .setTradeNo("cp" + System.currentTimeMillis())
                .setProductId(productId)
                .setProductName("Gems")
                .setProductValue("60")
                .setMoney(money)
                .setCurrency("USD")
                .setRoleId("role1")
                .setRoleName("Hero")
                .setRoleLevel("10")
                .setServerId("s1")
                .setServerName("Server 1")
                .setNotifyUrl("")
                .setCustom("example"));
        // pay takes no listener here, so this line only marks that the order was handed over, not
        // whether it was paid.
        print("pay requested: " + productId + " " + money);
    }

    /** type: ITXDataEntity.REPORT_* (1 create role, 2 update, 3 enter game, 4 choose server, 9 event). */
    public void report(int type, String eventName) {
        // event_name is put into ext only when a name is given. Otherwise ext goes out empty, as
        // it does for the role and server reports that ExampleRun sends.
        Map<String, Object> ext = new HashMap<>();
        if (eventName != null) {
            ext.put("event_name", eventName);
        }
        ITXUnionSDK.reportData(ITXDataEntity.create()
                .setRoleId("role1")
                .setRoleName("Hero")
                .setRoleLevel("10")
                .setServerId("s1")
                .setServerName("Server 1")
                .setExt(ext)
                .setDataType(type));
        // Example: report(9, "tutorial_complete") prints "[game] report sent: type 9
        // tutorial_complete". A null name drops the suffix.
        print("report sent: type " + type + (eventName == null ? "" : " " + eventName));
    }

    public void userCenter() {
        ITXUnionSDK.showUserCenter();
    }

    public void feedback() {
        ITXUnionSDK.showUserFeedback();
    }

    public void share() {
        ITXUnionSDK.share();
    }

    public void invite() {
        ITXUnionSDK.invite();
    }

    public void exit() {
        ITXUnionSDK.exit(result -> print("exit: " + result));
    }

    public void logout() {
        ITXUnionSDK.loginOut();
    }

    public void switchRole() {
        ITXUnionSDK.switchRole();
    }

    public void prices() {
        ITXUnionSDK.getProductAmount();
    }

    public void consent() {
        ITXUnionSDK.showCmpProtocol();
    }

    public void review() {
        ITXUnionSDK.reviewApp(printer("review"));
    }

    public void extraEvent() {
        ITXUnionSDK.extraEvent();
    }

    public void userInfo() {
        // Both values are joined by string concatenation, so a null prints as "null".
        print("user info: " + ITXUnionSDK.getITXUserInfo());
        print("params: " + ITXUnionSDK.getITXParams());
    }

    // ---- lifecycle forwarding ----

    @Override
    protected void onStart() {
        // Every lifecycle forward calls the superclass first and the SDK second, so the SDK sees
        // the activity after Android has moved it to the new state.
        super.onStart();
        ITXUnionSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ITXUnionSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ITXUnionSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ITXUnionSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ITXUnionSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ITXUnionSDK.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ITXUnionSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the plain lifecycle forwards, the result forwards also pass this activity along
        // with the arguments.
        ITXUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ITXUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This forward goes to the instance held in sdk, not to a static method.
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdk.onWindowFocusChanged(hasFocus);
    }
}
