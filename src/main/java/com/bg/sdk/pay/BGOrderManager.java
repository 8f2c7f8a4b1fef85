/*
 * Checks an order's status with the server after a payment push notice and shows the server's
 * message as a toast. The request carries device params, the logged-in user's tx_id and token, and
 * the order id. Nothing is returned to a caller; the toast is the only result.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

import java.util.Map;

public class BGOrderManager {
    private static BGOrderManager instance;

    public static BGOrderManager getInstance() {
        if (instance == null) {
            instance = new BGOrderManager();
        }
        return instance;
    }

    /**
     * 服务端推送支付通知后查询订单状态，并把结果提示给用户
     */
    public void dealOrder(String orderId) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        // Needs a logged-in session, because getLoginInfo is read for both the user id and the
        // token.
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        params.put("order_id", orderId);
        // No loading indicator is shown, and the toast appears for every code, success or not.
        BGHttp.post(BGUrl.BG_URL_ORDER_STATUS, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // String.valueOf turns a missing msg into the text "null".
                BGLog.toast(String.valueOf(map.get(BGHttp.MSG)));
            }
        });
    }
}
