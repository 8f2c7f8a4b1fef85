/*
 * Exposes methods to page JavaScript under the name OSSDK. WebView calls @JavascriptInterface
 * methods on a background thread, so every method posts its work to a main-looper Handler before
 * touching UI. createOrder parses a JSON order, closes the activity view and hands a BGOrderInfo
 * to ChannelPayMgr. The other methods close the activity view, open or destroy the inner
 * ChannelWebView, or launch an external view intent from the main activity.
 */
package com.prisara.union.channel.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bg.sdk.pay.BGOrderInfo;
import com.prisara.union.channel.ChannelPayMgr;
import com.prisara.union.channel.ui.ChannelActView;
import com.prisara.union.channel.ui.ChannelWebView;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import org.json.JSONObject;

public class BridgeUtil {
    /**
     * JavaScript object name. The code that registers this bridge must use this value for page
     * calls such as OSSDK.close() to reach these methods.
     */
    public static final String INTERFACE_NAME = "OSSDK";
    private WebView webView = null;
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whatever thread the
     * bridge call arrived on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public BridgeUtil(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void createOrder(final String jsondata) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The activity view is closed before parsing, so it is dismissed even when the
                    // JSON is malformed and no payment starts.
                    ChannelActView.creator().close();
                    JSONObject obj = new JSONObject(jsondata);
                    BGOrderInfo orderInfo = BGOrderInfo.create();

                    // optString yields an empty string for missing keys, so absent fields become
                    // "" rather than null.
                    String cp_order_id = obj.optString("cp_order_id");
                    String money = obj.optString("money");
                    String role_name = obj.optString("role_name");
                    String role_id = obj.optString("role_id");
                    String product_id = obj.optString("product_id");

                    String itemName = obj.optString("product_name");
                    String roleLevel = obj.optString("role_level");
                    String serverId = obj.optString("server_key");
                    String serverName = obj.optString("server_name");
                    String serverZoneId = obj.optString("server_zone_id");
                    String origin_server_name = obj.optString("origin_server_name");
                    String server_unique_id = obj.optString("server_unique_id");
                    String roleUniqueId = obj.optString("role_unique_id");
                    String productValue = obj.optString("product_value");
                    String notifyUrl = obj.optString("notify_url");
                    String currency = obj.optString("currency");
                    String custom = obj.optString("custom");

                    // Integer.valueOf on money throws NumberFormatException for "" or a decimal
                    // such as "9.99". The catch below then only prints the trace, and no order is
                    // placed. Every order built here is flagged as VIP pay.
                    orderInfo.setTradeNo(cp_order_id)
                            .setRoleName(role_name)
                            .setMoney(Integer.valueOf(money))
                            .setRoleId(role_id)
                            .setProductId(product_id)
                            .setProductName(itemName)
                            .setProductValue(productValue)
                            .setRoleLevel(roleLevel)
                            .setServerId(serverId)
                            .setServerName(serverName)
                            .setServerZoneId(serverZoneId)
                            .setServerUniqueId(server_unique_id)
                            .setOriginServerName(origin_server_name)
                            .setRoleUniqueId(roleUniqueId)
                            .setNotifyUrl(notifyUrl)
                            .setVipPay(true)
                            .setCustom(custom);

                    // Currency is set only when supplied; otherwise BGOrderInfo keeps whatever it
                    // holds by default.
                    if (!currency.isEmpty()) {
                        orderInfo.setCurrency(currency);
                    }
                    ChannelPayMgr.getInstance().pay(orderInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ChannelActView.creator().close();
            }
        });
    }

    @JavascriptInterface
    public void openInnerUrl(String key, final String url, int anim) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Of the three arguments, only url is passed on, under the "url" key; show is
                    // given no listener.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    ChannelWebView.creator().show(bundle, null);
                } catch (Exception e) {
                    ITXLog.e(e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    public void closeInner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ChannelWebView.creator().destroyWebView();
            }
        });
    }

    @JavascriptInterface
    public void openUrl(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri =  Uri.parse(url);
                    Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
                    // The browsable category, together with the cleared component and selector,
                    // limits resolution to activities that accept browsable links rather than a
                    // named component.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Started from the main activity rather than an application context. A missing
                    // handler raises ActivityNotFoundException, which is caught and logged below.
                    ITXSession.getMainActivity().startActivity(intent);
                } catch (Exception e) {
                    ITXLog.e(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
