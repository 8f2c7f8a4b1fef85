/*
 * Applies one shared WebView setup and registers the view as BGJsInterface's target, so the view
 * set up most recently is the one that socket events reach.
 */
package com.bg.sdk.common.web;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BGWebHelper {

    /**
     * JS and DOM storage on, links open inside the view; the view becomes the page that
     * BGJsInterface talks to.
     */
    public static void setUpWebConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own viewport width and zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        BGJsInterface.setWebView(webView);
    }
}
