// Stand-in for Google Play Billing's BillingClient (not served on Maven Central). It answers unpaid:
// it connects at once, knows a small product catalog (the ids below), launches a flow and answers
// OK, but a purchase reaches the PurchasesUpdatedListener only when a test calls
// deliverPurchaseForTest(). queryPurchasesAsync
// returns the delivered purchases not yet consumed. Callbacks run on the main looper, as in Play Billing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    // The store's side, shared by every client of the process: catalog, owned purchases, open flow.
    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static BillingClient flowClient;
    private static BillingFlowParams flowParams;

    static {
        addProduct("com.briromex.google.item1", 990000L, "USD");
        addProduct("com.briromex.google.item2", 4990000L, "USD");
        addProduct("com.briromex.google.item3", 9990000L, "USD");
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Adds a one-time product to the stand-in store's catalog. */
    private static void addProduct(String productId, long priceAmountMicros, String currencyCode) {
        catalog.put(productId, new ProductDetails(productId,
                new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode)));
    }

    /** Completes the last launched billing flow as paid: the purchase goes to that client's listener. */
    public static Purchase deliverPurchaseForTest() {
        if (flowParams == null) {
            throw new IllegalStateException("no billing flow was launched");
        }
        Map<String, Object> json = new HashMap<>();
        json.put("orderId", "GPA." + UUID.randomUUID());
        json.put("packageName", flowClient.context.getPackageName());
        json.put("productId", flowParams.productDetailsParamsList.get(0).productDetails.getProductId());
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", UUID.randomUUID().toString());
        json.put("obfuscatedAccountId", flowParams.obfuscatedAccountId);
        json.put("obfuscatedProfileId", flowParams.obfuscatedProfileId);
        json.put("quantity", 1);
        json.put("acknowledged", false);
        Purchase purchase = new Purchase(new JSONObject(json));
        owned.add(purchase);
        PurchasesUpdatedListener target = flowClient.listener;
        flowClient = null;
        flowParams = null;
        post(() -> target.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return purchase;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        BillingConfig config = new BillingConfig(Locale.getDefault().getCountry());
        post(() -> configListener.onBillingConfigResponse(result(BillingResponseCode.OK), config));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (catalog.containsKey(product.productId)) {
                list.add(catalog.get(product.productId));
            }
        }
        post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), list));
    }

    /**
     * Unlike Play Billing, no purchase screen is shown: the call only records this client and
     * params as the one open flow, replacing any earlier one, and nothing reaches a listener until
     * deliverPurchaseForTest runs.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flowClient = this;
        flowParams = params;
        return result(BillingResponseCode.OK);
    }

    /**
     * The params are ignored here, so the product type asked does not filter the list as it does
     * in Play Billing.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>(owned);
        post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        BillingResult result = result(code);
        post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Item not owned");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Nothing is checked here, whereas Play Billing's builder throws when no purchases
         * listener or pending-purchase support was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
