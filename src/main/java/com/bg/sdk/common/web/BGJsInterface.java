/*
 * Holds the last WebView set up by BGWebHelper through a weak reference and turns socket events
 * into JavaScript calls run on the main thread. With no live page, calls are dropped silently. The
 * red-point method updates the socket session's list and the float window instead.
 */
package com.bg.sdk.common.web;

import android.webkit.WebView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.floatwin.BGFloatWinManager;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Bridge from the SDK to the open web page: socket events are passed to the page's JS
 * functions onSocketConnect(), onSocketDisConnect() and onSocketReceive(msg).
 */
public class BGJsInterface {
    /**
     * Weak, so this reference doesn't keep a closed page's WebView alive; get() returns null once
     * the view is collected.
     */
    private static WeakReference<WebView> webView = new WeakReference<>(null);

    static void setWebView(WebView view) {
        webView = new WeakReference<>(view);
    }

    public static void onSocketConnect() {
        callJs("onSocketConnect()");
    }

    public static void onSocketDisConnect() {
        callJs("onSocketDisConnect()");
    }

    public static void onSocketReceive(String msg) {
        // JSONObject.quote turns msg into a JS string literal with quotes and backslashes escaped:
        // a"b becomes "a\"b".
        callJs("onSocketReceive(" + JSONObject.quote(msg) + ")");
    }

    /**
     * Adds a red point (socket "addRedPoint") and shows it on the float window.
     */
    public static void addFloatWinRedPoint(String point) {
        // A duplicate point is not added again, but showRedPoint is called every time.
        if (!BGWebSocketManager.Session.redPoints.contains(point)) {
            BGWebSocketManager.Session.redPoints.add(point);
        }
        BGFloatWinManager.getInstance().showRedPoint();
    }

    private static void callJs(final String js) {
        final WebView view = webView.get();
        if (view == null) {
            return;
        }
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript must run on the main thread; the null callback discards the
                // script's result.
                view.evaluateJavascript("javascript:" + js, null);
            }
        });
    }
}
