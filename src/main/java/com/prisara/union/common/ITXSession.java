/*
 * Static fields shared by the whole union layer. ITXUtils.entityExchange sets the login entity,
 * and ITXDefaultChannel.loginOut clears it. The game's logout and switch-role listeners are read
 * when those events happen. Each getter returns null until its setter runs. Setting a value again
 * replaces the old one, so only one listener of each kind is kept.
 */
package com.prisara.union.common;

import android.app.Activity;

import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.listener.ITXLoginOutListener;
import com.prisara.union.listener.ITXSwitchRoleListener;

/**
 * Static holder of the union layer's state: activities, the game's listeners and the login.
 */
public class ITXSession {

    private static Activity currentActivity;
    private static Activity mainActivity;
    /**
     * Read by loginOut on the main handler after the local logout state is cleared; a null
     * listener means the game is not told.
     */
    private static ITXLoginOutListener loginOutListener;
    /**
     * Called by the default switchRole with a null result.
     */
    private static ITXSwitchRoleListener switchRoleListener;
    /**
     * Set by entityExchange after each login and reset to null by loginOut.
     */
    private static ITXLoginEntity loginEntity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static ITXLoginOutListener getLoginOutListener() {
        return loginOutListener;
    }

    public static void setLoginOutListener(ITXLoginOutListener listener) {
        loginOutListener = listener;
    }

    public static ITXSwitchRoleListener getSwitchRoleListener() {
        return switchRoleListener;
    }

    public static void setSwitchRoleListener(ITXSwitchRoleListener listener) {
        switchRoleListener = listener;
    }

    public static ITXLoginEntity getLoginEntity() {
        return loginEntity;
    }

    public static void setLoginEntity(ITXLoginEntity entity) {
        loginEntity = entity;
    }
}
