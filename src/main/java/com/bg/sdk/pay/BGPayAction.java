/*
 * Builds and posts the payment order request. orderParams provides the base: device params, the
 * logged-in user's tx_id and token, and the game's cp_order_id. order adds the pay type, amount,
 * role, server and product fields from BGOrderInfo. It posts with a loading indicator and gives
 * the server's result straight to the caller's listener.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

import java.util.Map;

public class BGPayAction {

    /**
     * 下单，回调 data 中有 order_id、product_id、notify_url
     */
    public static void order(BGOrderInfo info, String payType, BGSDKListener listener) {
        // These keys are put after orderParams, so any key also present in device params takes the
        // order's value.
        Map<String, String> params = orderParams(info);
        params.put("pay_type", payType);
        params.put("currency", info.getCurrency());
        // For example, money 600 is sent as "600".
        params.put("money", info.getMoney() + "");
        params.put("cp_notify_url", info.getNotifyUrl());
        params.put("role_id", info.getRoleId());
        params.put("role_name", info.getRoleName());
        params.put("role_level", info.getRoleLevel());
        params.put("role_unique_id", info.getRoleUniqueId());
        params.put("server_key", info.getServerId());
        params.put("server_name", info.getServerName());
        params.put("server_zone_id", info.getServerZoneId());
        params.put("server_unique_id", info.getServerUniqueId());
        params.put("origin_server_name", info.getOriginServerName());
        params.put("product_id", info.getProductId());
        params.put("product_name", info.getProductName());
        params.put("product_value", info.getProductValue());
        // The boolean is sent as "1" or "0".
        params.put("is_vip", info.isVipPay() ? "1" : "0");
        params.put("custom", info.getCustom());
        BGHttp.post(BGUrl.BG_URL_PAY_ORDER, params, true, listener);
    }

    /**
     * 设备参数 + 登录用户 + 游戏订单号
     */
    static Map<String, String> orderParams(BGOrderInfo info) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        params.put("cp_order_id", info.getTradeNo());
        return params;
    }
}
