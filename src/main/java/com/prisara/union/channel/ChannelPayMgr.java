/*
 * Wraps Google Play Billing for one-time in-app products and ties it to the server's order,
 * signing and reporting calls. initPay builds one BillingClient and connects. When setup succeeds,
 * isPayReady starts gating pay, and a price request made before setup is run again. pay creates a
 * server order, caches the order info under the server order id, and googlePay looks up the
 * product and launches the billing flow with the role id and order id attached. Purchases from the
 * update listener or from queryUnDealWithPurchases go through handlePurchase, which gets a server
 * signature before consuming and reports the purchase to analytics.
 */
package com.prisara.union.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayAction;
import com.bg.sdk.pay.BGPayManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.channel.ui.ChannelActView;
import com.prisara.union.channel.ui.ChannelBannerView;
import com.prisara.union.channel.util.ToastUtil;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.prisara.union.entity.ITXDataEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All state lives in the single instance returned by getInstance, so the billing client, the
 * readiness flag, the price map and swhInfo are shared by every caller.
 */
public class ChannelPayMgr {

    /**
     * Saved by getPriceList so that onBillingSetupFinished can answer the same listener when
     * prices were requested before the connection was ready.
     */
    private BGSDKListener priceListener;

    /**
     * Set true only after billing setup returns OK, and set false again on disconnect; pay and
     * getPriceList do nothing while it is false.
     */
    private boolean isPayReady;
    private BillingClient billingClient;
    /**
     * Set by getPriceList and never cleared, so every successful setup, including each reconnect,
     * queries prices again.
     */
    private boolean queryProductInfo;
    /**
     * Maps each product id to its amount_micros, currency and desc from the last price query, and
     * goes with every sign request in consumeProduct. It is empty until getPriceList has had a
     * product-detail response.
     */
    private HashMap<String, Object> productMap = new HashMap<>();

    /**
     * Server data keyed by cp_order_id. The swh listener fills it, and isSwh and showPayView read
     * it. It is created in initPay, so it is null before that call.
     */
    private HashMap<String, JSONObject> swhInfo;

    private static ChannelPayMgr instance;

    public static ChannelPayMgr getInstance() {
        if (instance == null) {
            instance = new ChannelPayMgr();
        }
        return instance;
    }

    public HashMap<String, JSONObject> getSwhInfo() {
        return swhInfo;
    }

    /**
     * Returns true only when an entry exists for the order and its is_os_swh value is "1". A null
     * map, a missing entry or a missing field (which defaults to "0") all give false.
     */
    public boolean isSwh(String orderID) {
        if (swhInfo == null) {
            return false;
        }
        JSONObject info = swhInfo.get(orderID);
        if (info == null) {
            return false;
        }
        return "1".equals(info.optString("is_os_swh", "0"));
    }

    /**
     * Each 200 response is stored under its cp_order_id and replaces any earlier entry for that
     * id. initPay must run first: while swhInfo is null the put throws, and the catch drops the
     * response.
     */
    public void initSwh() {
        BGPayManager.getInstance().setSwhListener(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> res, String errCode) {
                if (errCode.equals("200")) {
                    try {
                        JSONObject data = (JSONObject) res.get("data");
                        String orderID = data.optString("cp_order_id");

                        ChannelPayMgr.getInstance().getSwhInfo().put(orderID, data);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Creates swhInfo if it is missing. Only the first call builds the BillingClient and starts
     * connecting; later calls return early, so the client and its purchase listener are set up
     * once.
     */
    public void initPay(Context context) {
        if (swhInfo == null) {
            swhInfo = new HashMap();
        }

        if (this.billingClient != null) {
            return;
        }
        // Receives the outcome of every billing flow launched by googlePay. On OK, each purchase
        // goes to handlePurchase separately, with exceptions caught per purchase so one failure
        // does not stop the rest. A user cancel is only reported, and other codes are only logged.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                ITXLog.d("google onPurchasesUpdated: " + billingResult.getResponseCode() + " --- " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        try {
                            handlePurchase(purchase);
                        } catch (Exception e) {
                            ITXLog.e("google onPurchasesUpdated handlePurchase exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    ChannelReportMgr.purchaseCancel();
                    // Handle an error caused by a user cancelling the purchase flow.
                }
            }
        };

        // Pending purchases are enabled, so handlePurchase can receive purchases in the PENDING
        // state. It skips them until a later callback or query shows them as PURCHASED.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .enablePrepaidPlans()
                                .build(
                                )
                )
                .build();
        startPayConnection();
    }


    /**
     * Each disconnect clears isPayReady and schedules a new connect on the main handler 3000 ms
     * later. A setup that finishes with a non-OK code only logs and does not reconnect here.
     */
    private void startPayConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                ITXLog.d("google onBillingSetupFinished, code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isPayReady = true;
                    //获取商品列表
                    if (queryProductInfo) {
                        // Repeats a price request made before the client was ready, using the
                        // listener that getPriceList stored.
                        getPriceList(priceListener);
                    }

                    // Reads the store country code and adds it to the shared extension parameters
                    // under the key cmp_region.
                    billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(),
                            new BillingConfigResponseListener() {
                                @Override public void onBillingConfigResponse(
                                        BillingResult billingResult,
                                        BillingConfig billingConfig) {
                                    BGParamsHelper.addExtendParams("cmp_region", billingConfig.getCountryCode());
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ITXLog.d("google onBillingServiceDisconnected.");
                isPayReady = false;
                BGSession.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        startPayConnection();
                    }
                }, 3000);
            }
        });
    }

    /**
     * Takes purchases from both the update listener and queryUnDealWithPurchases. Only the
     * PURCHASED state goes further; other states return here and can be picked up by a later
     * queryUnDealWithPurchases. The consume step and the purchase report start together and do not
     * wait for each other.
     */
    public void handlePurchase(Purchase purchase) {
        ITXLog.e("purchase json: " + purchase.getOriginalJson());

        // Purchase retrieved from BillingClient#queryPurchasesAsync or your PurchasesUpdatedListener.

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        consumeProduct(purchase);

        // The server reply decides whether analytics are sent. need_report 1 sends them and 0 (or
        // a missing field) skips them. A non-200 code, or an exception while reading data, leaves
        // needReport true, so the report is still sent.
        ChannelHttpAction.purchaseReport(purchase.getOriginalJson(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> res, String errCode) {
                boolean needReport = true;
                try {
                    if ("200".equals(errCode)) {
                        JSONObject data = (JSONObject) res.get("data");
                        needReport = data.optInt("need_report") == 1;
                    }
                } catch (Exception ignored) {

                }

                if (needReport) {
                    reportPurchase(purchase);
                }

            }

            // Rebuilds the order from the JSON that pay cached under the server order id, which
            // googlePay placed in the purchase's profile id. af_revenue is money divided by 100,
            // so 499 gives 4.99. If the cache is missing or cannot be parsed, the catch leaves
            // params empty or holding only af_order_id, and they are reported anyway.
            private void reportPurchase(Purchase purchase) {
                HashMap<String, Object> params = new HashMap<>();

                try {
                    String cache = BGSPHelper.loadCustom(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    Gson gson = new Gson();
                    BGOrderInfo cacheInfo = gson.fromJson(cache, BGOrderInfo.class);

                    params.put("af_order_id", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    params.put("af_customer_user_id", cacheInfo.getRoleId());
                    params.put("af_content_id", cacheInfo.getProductId());
                    params.put("af_content", cacheInfo.getProductName());
                    params.put("af_price", cacheInfo.getMoney());
                    params.put("af_revenue", cacheInfo.getMoney() * 1.0 / 100);
                    params.put("af_currency", cacheInfo.getCurrency());
                    params.put("af_quantity", "1");
                    params.put("af_level", cacheInfo.getRoleLevel());
                } catch (Exception e) {
                    ITXLog.e("parsing data exception: " + e.getMessage());
                }

                ChannelReportMgr.purchaseCompletion(params);
                ChannelReportMgr.firstPurchaseReport(params);
            }
        });
    }

    /**
     * Asks the server to sign the purchase, sending the current productMap. The token is consumed
     * only after a 200 reply, so a purchase that was never signed stays unconsumed and
     * queryPurchasesAsync will return it again.
     */
    private void consumeProduct(Purchase purchase) {

        ChannelHttpAction.getPaySign(purchase, productMap, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> res, String errCode) {
                if ("200".equals(errCode)) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // The consume result is only logged. A failed consume is not retried here,
                    // which leaves the purchase for a later queryUnDealWithPurchases.
                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            ITXLog.d("google onConsumeResponse " + billingResult.getResponseCode() + ", msg: " + billingResult.getDebugMessage());
                        }
                    });


                } else {
                    ITXLog.e("google PaySign failed...looping...");
                    //失败后每隔60秒重试，最多重试2次
                    int index = 1;
                    try {
                        String indexStr = BGSPHelper.loadCustom(purchase.getOrderId());
                        index = Integer.parseInt(indexStr);
                    } catch (Exception ignored) {

                    }
                    if (index >= 3) {
                        return;
                    }
                    BGSPHelper.saveCustom(purchase.getOrderId(), String.valueOf(index + 1));
                    BGSession.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            consumeProduct(purchase);
                        }
                    }, 60 * 1000);
                }
            }
        });
    }

    /**
     * Fetches the in-app purchases the user owns and passes each one to handlePurchase. This
     * covers purchases whose update callback was missed or that are still unconsumed.
     * billingClient must already exist, so initPay must run first. getPriceList calls this after
     * either outcome of its server request.
     */
    public void queryUnDealWithPurchases() {

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                ITXLog.d("queryPurchasesAsync callback result: " + billingResult.getResponseCode() + " --- " + billingResult.getDebugMessage() + " --- " + list.size());
                if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode() || list.isEmpty()) {
                    return;
                }

                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            }
        });
    }

    /**
     * Returns silently, with no callback, while billing is not ready. On a 200 order reply, a
     * non-empty product_id from the server replaces the order's product id. notify_url is always
     * overwritten, and becomes empty if the server leaves it out.
     */
    public void pay(final BGOrderInfo orderInfo) {

        if (!isPayReady) {
            return;
        }

        BGPayAction.order(orderInfo, "google", new BGSDKListener() {

            @Override
            public void onFinish(Map<String, Object> res, String errCode) {

                if (errCode.equals("200")) {
                    JSONObject data = (JSONObject) res.get("data");
                    String orderID = data.optString("order_id");
                    String productId = data.optString("product_id");
                    String notifyUrl = data.optString("notify_url");
                    if (!productId.isEmpty()) {
                        orderInfo.setProductId(productId);
                    }
                    orderInfo.setNotifyUrl(notifyUrl);

                    // Stored under the server order id so that reportPurchase can read the order
                    // back when the purchase comes in.
                    BGSPHelper.saveCustom(orderID, new Gson().toJson(orderInfo));

                    googlePay(orderInfo, orderID);
                }
            }
        });
    }

    /**
     * Opens the alternative payment page. The base link comes from the init model unless this
     * trade number's swhInfo entry has a non-empty os_swh_lk. custom_md5, the ad position id and
     * the package id are joined with & when the link already contains ?, and with ? otherwise; for
     * example, a link ending in ?a=1 becomes ?a=1&custom_md5=.... An entry whose jump_type is 0 or
     * absent shows the page in ChannelActView. Other jump types, or no entry at all, open it
     * through an ACTION_VIEW intent.
     */
    public void showPayView(final BGOrderInfo orderInfo) {

        ChannelHttpAction.showPayView(orderInfo, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> res, String errCode) {

                if ("200".equals(errCode)) {
                    JSONObject data = (JSONObject) res.get("data");
                    String custom_md5 = data.optString("custom_md5");
                    Object adPositionID = BGCHParams.getParams("TX_AD_POSITION_ID"); //广告位id
                    Object packageId = BGCHParams.getParams("TX_PACKAGE_ID"); // 包ID
                    String os_swh_lk = BGSession.getInitModel().getSwh_lk();

                    JSONObject swh = swhInfo.get(orderInfo.getTradeNo());
                    if (swh!=null && !swh.optString("os_swh_lk").isEmpty()) {
                        os_swh_lk = swh.optString("os_swh_lk");
                    }

                    String param = "?";
                    if (os_swh_lk.contains("?")) {
                        param = "&";
                    }

                    String url = os_swh_lk + param + "custom_md5=" + custom_md5 + "&ad_position_id=" + adPositionID + "&package_id=" + packageId;
                    if (swh!=null && "0".equals(swh.optString("jump_type", "0"))) {
                        Bundle params = new Bundle();
                        params.putString("url", url);
                        ChannelActView.creator().show(params, null);
                        return;
                    }

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ITXSession.getMainActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Billing calls here start on the main thread. When called from another thread, the method
     * reposts itself to the current activity's decor view and returns. It then queries details for
     * the single product, saves the price and launches the purchase flow.
     */
    private void googlePay(BGOrderInfo orderInfo, String orderId) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ITXSession.getCurrentActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    googlePay(orderInfo, orderId);
                }
            });
            return;
        }

        List<QueryProductDetailsParams.Product> productList = Arrays.asList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(orderInfo.getProductId())
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        ITXLog.d("google onProductDetailsResponse: " + billingResult.getResponseCode() + " --- " + billingResult.getDebugMessage());

                        // A failed detail query shows a toast with the code and ends the attempt;
                        // the caller of pay is not told.
                        if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                            ToastUtil.t("create order failed: " + billingResult.getResponseCode());
                            return;
                        }

                        ProductDetails productDetails = list.get(0);
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                Arrays.asList(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );

                        String currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        long amountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();

                        // Saves currency and micro price under roleId_orderId. For example, role
                        // r1, order o9 and a price of 4.99 USD store "USD_4990000" under "r1_o9".
                        BGSPHelper.saveCustom(orderInfo.getRoleId() + "_" + orderId, currencyCode + "_" + amountMicros);

                        // The role id goes in the account id field and the server order id in the
                        // profile id field, so the resulting Purchase carries both back to
                        // handlePurchase.
                        BillingFlowParams billingFlowParams =
                                BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .setObfuscatedAccountId(orderInfo.getRoleId())   //角色ID
                                        .setObfuscatedProfileId(orderId)    // 订单ID
                                        .setIsOfferPersonalized(true)
                                        .build();

                        BillingResult result = billingClient.launchBillingFlow(ITXSession.getMainActivity(), billingFlowParams);
                        ITXLog.d("google pay result: " + result.getResponseCode() + " --- " + result.getDebugMessage());
                        // purchaseCall is reported only when the flow launches. The purchase
                        // outcome itself arrives later in the PurchasesUpdatedListener.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            ChannelReportMgr.purchaseCall();
                        }
                    }
                }
        );
    }


    /**
     * Saves the listener and marks prices as wanted before checking readiness. That way, a call
     * made before setup is completed by onBillingSetupFinished and is not lost. Once ready, it
     * fetches product ids from the server, queries their details and answers with a map from
     * product id to amount_micros, currency and desc.
     */
    public void getPriceList(BGSDKListener listener) {
        priceListener = listener;
        queryProductInfo = true;

        if (billingClient == null || !isPayReady) {
            return;
        }

        ChannelHttpAction.getProductIds(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> res, String errCode) {
                final HashMap<String, Object> result = new HashMap<>();
                // On a server error, the listener gets an empty map with that error code, and
                // pending purchases are still processed.
                if (!errCode.equals("200")) {
                    queryUnDealWithPurchases();

                    if (null != listener) {
                        listener.onFinish(result, errCode);
                    }

                    return;
                }

                final JSONObject data = (JSONObject) res.get("data");
                List<String> productIds = (List<String>) new BGGsonUtil().fromJson(data.optString("list"), new TypeToken<List<String>>() {
                }.getType());

                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String s : productIds) {
                    products.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(s)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build()
                    );
                }

                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), new ProductDetailsResponseListener() {

                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> list) {
                        ITXLog.d("google onProductDetailsResponse: " + billingResult.getResponseCode() + " --- " + billingResult.getDebugMessage());
                        ITXLog.d("google getPriceList: " + products.size() + ", fetch size: " + list.size());
                        // Products without one-time offer details are skipped, and ids the store
                        // does not return are absent, so the result can hold fewer entries than
                        // the ids requested.
                        for (ProductDetails productDetails : list) {
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                            if (offerDetails == null) {
                                continue;
                            }
                            long amountMicros = offerDetails.getPriceAmountMicros();
                            String currencyCode = offerDetails.getPriceCurrencyCode();
                            String prettyPrice = offerDetails.getFormattedPrice();
                            HashMap<String, Object> priceInfo = new HashMap<>();
                            priceInfo.put("amount_micros", amountMicros);
                            priceInfo.put("currency", currencyCode);
                            priceInfo.put("desc", prettyPrice);
                            result.put(productDetails.getProductId(), priceInfo);
                        }

                        // productMap is replaced before queryUnDealWithPurchases runs, so the sign
                        // requests for those purchases carry the fresh prices.
                        productMap = result;

                        queryUnDealWithPurchases();

                        if (null != listener) {
                            // The listener always gets 200 here, even when the detail query failed
                            // and the map is empty.
                            listener.onFinish(result, "200");
                        }
                    }
                });
            }
        });
    }


    /**
     * Asks the server whether to show a recharge banner. Only a 200 reply with is_popup 1 opens
     * ChannelBannerView, which receives recharge_url as img_url and banner_url as banner_url. Any
     * error while reading the reply is swallowed.
     */
    public void faceRecharge(ITXDataEntity data) {
        ChannelHttpAction.faceRecharge(data, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> res, String errCode) {
                if (errCode.equals("200")) {
                    try {
                        JSONObject result = (JSONObject) res.get("data");
                        int isPopup = result.optInt("is_popup", 0);

                        if (isPopup == 1) {
                            String rechargeUrl = result.optString("recharge_url");// 链接地址
                            String bannerUrl = result.optString("banner_url");// banner 地址

                            Bundle params = new Bundle();
                            params.putString("img_url", rechargeUrl);
                            params.putString("banner_url", bannerUrl);
                            ChannelBannerView.creator().show(params, null);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }
}
