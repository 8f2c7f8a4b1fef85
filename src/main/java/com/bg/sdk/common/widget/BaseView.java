/*
 * Gives every SDK popup view one life cycle. show stores the listener and runs the subclass's
 * initView on the main thread, wrapped by build so that popups made there know their owner.
 * dismiss closes the popup and reports the result. The popupWindow and listener fields are shared
 * with subclasses and read by BGPopupWindow. listener is cleared before onFinish, so a second
 * dismiss reports nothing.
 */
package com.bg.sdk.common.widget;

import android.os.Bundle;
import android.os.Looper;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;

import java.util.Map;

/**
 * Base of the SDK's popup views: show keeps the listener and builds the view on the main thread,
 * dismiss closes the popup and hands the result to the listener.
 */
public abstract class BaseView {
    /** The view whose initView runs: the popups it makes belong to it (BGPopupWindow). */
    static BaseView building;
    /**
     * The popup now shown, or null when none is; BGPopupWindow compares itself against it before
     * calling close.
     */
    protected BGPopupWindow popupWindow;
    protected BGSDKListener listener;

    protected abstract void initView(Bundle bundle, BGSDKListener listener);

    public void show(BGSDKListener listener) {
        show(new Bundle(), listener);
    }

    public void show(final Bundle bundle, final BGSDKListener listener) {
        this.listener = listener;
        // On the main thread, build runs at once, before show returns; otherwise it runs later
        // from the main handler's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            build(bundle, listener);
            return;
        }
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                build(bundle, listener);
            }
        });
    }

    private void build(Bundle bundle, BGSDKListener listener) {
        // The previous value is restored in finally, so a nested show or an exception thrown by
        // initView leaves building as it was.
        BaseView outer = building;
        building = this;
        try {
            initView(bundle, listener);
        } finally {
            building = outer;
        }
    }

    /**
     * The player closed the popup (back key): it is forgotten, so the next show opens again.
     * BGActView's close() also shows the page that waited in its queue.
     */
    protected void close() {
        // Only the reference is dropped; listener keeps its value and is not called.
        popupWindow = null;
    }

    /**
     * Closed by the user: the listener gets no result and code "-1".
     */
    protected void dismiss() {
        dismiss(null, "-1");
    }

    protected void dismiss(Map<String, Object> result, String code) {
        if (popupWindow != null) {
            popupWindow.closePopWin();
            popupWindow = null;
        }
        // Taking and clearing the field before onFinish means a listener that calls show again
        // keeps its new listener, and a repeated dismiss calls nothing.
        BGSDKListener listener = this.listener;
        this.listener = null;
        if (listener != null) {
            listener.onFinish(result, code);
        }
    }

    protected void toast(Map<String, Object> map, String code) {
        // The server's "msg" is shown when present, otherwise the code itself; for example, a null
        // map with code "-1" shows "-1".
        Object msg = map == null ? null : map.get("msg");
        BGLog.toast(msg != null ? msg.toString() : code);
    }
}
