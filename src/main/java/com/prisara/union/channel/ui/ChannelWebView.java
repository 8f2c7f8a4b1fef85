/*
 * Shows a web page in a full-screen popup with a JavaScript bridge attached. initView reads the
 * url from the bundle, inflates the layout, loads the page into a WebView sized from the screen
 * and orientation, and tears everything down when the background is tapped. destroyWebView closes
 * the popup and clears both popupWindow and webView; only after that will initView build a new
 * page.
 */
package com.prisara.union.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;
import com.prisara.union.channel.util.BridgeUtil;
import com.prisara.union.common.ITXLog;

/**
 * web view
 */

public class ChannelWebView extends ChannelBaseView {

    private static ChannelWebView instance;

    private WebView webView = null;

    private ChannelWebView() {
    }

    @Override
    protected void initView(Bundle map, BGSDKListener listener) {
        // While a popup exists, the call only logs and returns, leaving the current page in place.
        if (popupWindow != null) {
            ITXLog.d("user is in the ChannelBindView, waiting...");
            return;
        }

        // A missing url key yields an empty string.
        String url = map.getString("url", "");
        ITXLog.d("url: " + url);

        if (popupWindow != null) {
            webView.loadUrl(url);
            return;
        }

        Activity activity = BGSession.getMainActivity();
        View view = initPopupWindow("biguo_user_webview");
        // The popup itself covers the whole screen; the web view inside it is sized separately
        // below.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        webView = view.findViewById(BGUIHelper.ID("biguo_webview"));
        BGWebHelper.setUpWebConfig(webView);

        // The bridge object is registered under BridgeUtil.INTERFACE_NAME before the first load so
        // the page's scripts can reach it.
        webView.addJavascriptInterface(new BridgeUtil(webView), BridgeUtil.INTERFACE_NAME);
        webView.loadUrl(url);

        int width = BGDeviceHelper.deviceWidth(activity);
        int height = BGDeviceHelper.deviceHeight(activity);
        // Example: on a 1080x1920 portrait screen the height becomes 1248, the int result of
        // 1920*0.65, and the width stays 1080; on a 2400x1080 landscape screen the width becomes
        // 1200 and the view sits at x 0 when float_gravity is "1", otherwise at x 1200.
        if (BGDeviceHelper.isPortrait(activity)) {
            height *= 0.65;
            popupWindow.setAnimationStyle(BGUIHelper.styleID("bg_user_anim_bottom"));
        } else {
            width /= 2;
            if (BGSPHelper.loadCustom("float_gravity").equals("1")) {
                webView.setX(0);
                popupWindow.setAnimationStyle(BGUIHelper.styleID("bg_user_anim_end"));
            } else {
                webView.setX(width);
                popupWindow.setAnimationStyle(BGUIHelper.styleID("bg_user_anim_start"));
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Bottom gravity anchors the shortened portrait view at the lower edge of the screen.
        params.gravity = Gravity.BOTTOM;
        webView.setLayoutParams(params);

        final View bgView = view.findViewById(BGUIHelper.ID("biguo_tv_webview_bg"));
        bgView.setVisibility(View.VISIBLE);
        // Tapping the background around the page tears the popup down.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyWebView();
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Closes and nulls the popup first, then destroys the WebView; with no popup it does nothing,
     * so a second call has no effect.
     */
    public void destroyWebView() {
        if (popupWindow != null) {
            popupWindow.closePopWin();
            popupWindow = null;
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Lazily creates the single instance; the constructor is private, so this is the only way to
     * obtain one.
     */
    public static ChannelWebView creator() {
        if (instance == null) instance = new ChannelWebView();
        return instance;
    }
}
