/*
 * Starts a payment in two steps. First it posts the order's params, plus the money and product id,
 * to the pay-switch endpoint. When that request finishes, it passes the switch result to the
 * listener set by setSwhListener (if any) and then hands the order to ITX3rdChannel.chPay. The
 * single instance holds that listener, so one setting lasts across all later payments.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.prisara.union.channel.ITX3rdChannel;

import java.util.Map;

public class BGPayManager {
    private static BGPayManager instance;
    private BGSDKListener swhListener;

    public static BGPayManager getInstance() {
        if (instance == null) {
            instance = new BGPayManager();
        }
        return instance;
    }

    public void setSwhListener(BGSDKListener swhListener) {
        this.swhListener = swhListener;
    }

    /**
     * 先查询订单的切换信息（交给 swh 监听），再交给渠道支付
     */
    public void pay(final BGOrderInfo orderInfo) {
        Map<String, String> params = BGPayAction.orderParams(orderInfo);
        params.put("money", orderInfo.getMoney() + "");
        params.put("product_id", orderInfo.getProductId());
        BGHttp.post(BGUrl.BG_URL_PAY_SWH, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if (swhListener != null) {
                    swhListener.onFinish(map, code);
                }
                // Runs after the listener whatever code the switch query returned, because nothing
                // here checks it.
                ITX3rdChannel.chPay(orderInfo);
            }
        });
    }
}
