/*
 * Robolectric tests of payment through the SDK against the test server and the test billing
 * client. Most tests use payOnGooglePlay, which starts a payment, waits for the checkout event and
 * completes the purchase. Checks then cover the createOrder, swh, sign and report requests, the
 * AppsFlyer and Facebook events, and the unconsumed purchase count. Other tests switch the
 * server's init or swh answers to send the payment to a web page or an outside link. Further tests
 * drive the main looper's clock to time the sign retries and check prices from the store.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bg.sdk.common.helper.BGSPHelper;
import com.briromex.example.ExampleActivity;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.channel.util.BridgeUtil;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Pay and the rules it rests on: the pay switch, the sign retries, the purchase reports. */
public class PayTest extends ChannelCase {

    /**
     * The sign request that follows each Google purchase.
     */
    private static final String SIGN = "/v2/payment/backendNotify";

    /** Pays, waits until the Google Play flow is up and completes it (the player pays). */
    private static Purchase payOnGooglePlay(ExampleActivity game, String productId, int money) {
        // The checkout event count is snapshotted first, so a new event shows that this call
        // launched the billing flow before the purchase is delivered.
        int launched = af("af_initiated_checkout").size();
        game.pay(productId, money);
        waitFor(() -> af("af_initiated_checkout").size() > launched);
        return BillingClient.deliverPurchaseForTest();
    }

    @Test
    public void googlePlayPurchaseIsSignedConsumedAndReported() {
        ExampleActivity game = startGame();
        Purchase purchase = payOnGooglePlay(game, "com.briromex.google.item2", 499);

        StandInServer.Request order = lastRequest("/v2/payment/createOrder");
        assertEquals("google", order.params.get("pay_type"));
        // createOrder and swh carry the same cp_order_id.
        assertEquals(order.params.get("cp_order_id"), lastRequest("/v2/payment/swh").params.get("cp_order_id"));
        // The purchase carries the SDK order id as its profile id and the role as its account id.
        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        assertTrue(orderId.startsWith("ORD"));
        assertEquals("role1", purchase.getAccountIdentifiers().getObfuscatedAccountId());

        // Sign, consume and report all happen asynchronously, so the test waits until the purchase
        // event is logged and nothing is left unconsumed.
        waitFor(() -> af("af_purchase").size() == 1 && unconsumed() == 0);
        StandInServer.Request sign = lastRequest(SIGN);
        assertEquals("200", sign.code);
        assertEquals(purchase.getOriginalJson(), sign.params.get("purchase_data"));
        assertEquals("USD", sign.params.get("local_currency"));
        // The local price goes in micros: 4.99 times 1,000,000 is 4990000.
        assertEquals("4990000", sign.params.get("local_money"));
        assertEquals("200", lastRequest("/v2/report/payOrderReport").code);

        Map<String, Object> paid = af("af_purchase").get(0);
        assertEquals(orderId, paid.get("af_order_id"));
        assertEquals("com.briromex.google.item2", paid.get("af_content_id"));
        // Both event trackers report the price in units: 4990000 micros is 4.99.
        assertEquals(4.99, (Double) paid.get("af_revenue"), 1e-9);
        assertEquals(4.99, fb("purchase").get(0).getDouble("value"), 1e-9);
    }

    @Test
    public void payPageOfTheSwitchOrdersThroughTheJsBridge() throws Exception {
        // With is_swh on, pay opens a web page instead of creating a Google order.
        serverAnswers("/v2/init/init", (params, own) -> {
            Map<String, Object> data = own.get();
            data.put("is_swh", 1);
            return data;
        });
        ExampleActivity game = startGame();
        int orders = requests("/v2/payment/createOrder").size();
        int pages = requests("/v2/info/custom").size();
        game.pay("com.briromex.google.item3", 999);

        // The page needs the saved custom data first, and then the dialog showing it.
        waitFor(() -> requests("/v2/info/custom").size() > pages && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("no Google order while the pay page is up", orders, requests("/v2/payment/createOrder").size());
        StandInServer.Request saved = lastRequest("/v2/info/custom");
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = page.findViewById(app().getResources().getIdentifier("biguo_act_webview", "id", app().getPackageName()));
        String url = shadowOf(web).getLastLoadedUrl();
        // The page runs on the local server at any port and carries a 32-hex-digit custom_md5.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/h5/pay\\?custom_md5=[0-9a-f]{32}&ad_position_id=1001&package_id=2001"));

        // The page orders with the data the SDK saved for it.
        BridgeUtil bridge = (BridgeUtil) shadowOf(web).getJavascriptInterface(BridgeUtil.INTERFACE_NAME);
        // The page's bridge call with the saved data closes the page and starts the Google
        // checkout.
        bridge.createOrder(saved.params.get("custom_data"));
        waitFor(() -> af("af_initiated_checkout").size() == 1);
        assertFalse(page.isShowing());
        StandInServer.Request order = lastRequest("/v2/payment/createOrder");
        // An order made from the page is sent with is_vip set to "1".
        assertEquals("1", order.params.get("is_vip"));
        assertEquals(saved.params.get("cp_order_id"), order.params.get("cp_order_id"));
        assertEquals("com.briromex.google.item3", order.params.get("product_id"));
    }

    @Test
    public void orderSwitchedByTheServerOpensItsLinkInsteadOfGooglePlay() throws Exception {
        ExampleActivity game = startGame();
        // Set after startGame, so only the pay's swh reply carries the outside link.
        serverAnswers("/v2/payment/swh", (params, own) -> {
            Map<String, Object> data = own.get();
            data.put("is_os_swh", "1");
            data.put("jump_type", "1");
            data.put("os_swh_lk", "https://pay.service.example/page?lang=en");
            return data;
        });
        int orders = requests("/v2/payment/createOrder").size();
        // getNextStartedActivity removes each entry it returns, so the empty loop drains earlier
        // starts until only the pay's start can follow.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // what the game started before (the permission request)
        }
        game.pay("com.briromex.google.item1", 99);

        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link gets custom_md5 appended, and neither a Google order nor a checkout happens.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://pay.service.example/page?lang=en&custom_md5="));
        assertEquals(orders, requests("/v2/payment/createOrder").size());
        assertEquals(0, af("af_initiated_checkout").size());
    }

    @Test
    public void failedSignIsRetriedTwiceAMinuteApartAndThePurchaseReportedOnce() throws Exception {
        // Every sign attempt fails with a 500.
        serverAnswers(SIGN, (params, own) -> {
            throw serverError("500");
        });
        ExampleActivity game = startGame();
        // A one-element array, so the lambda can count price callbacks.
        int[] priced = {0};
        ITXUnionSDK.setProductAmount((map, code) -> priced[0]++);
        int signs = requests(SIGN).size();
        Purchase purchase = payOnGooglePlay(game, "com.briromex.google.item1", 99);

        // Each failure is counted under the Google order id before the retry is posted.
        waitFor(() -> "2".equals(BGSPHelper.loadCustom(purchase.getOrderId())) && af("af_purchase").size() == 1);
        assertEquals(signs + 1, requests(SIGN).size());
        // No retry comes at 59 seconds; one more second brings it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(signs + 1, requests(SIGN).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "3".equals(BGSPHelper.loadCustom(purchase.getOrderId())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The third attempt comes another minute later, and after it no further attempt follows.
        waitFor(() -> requests(SIGN).size() == signs + 3);
        // A purchase that never signed stays unconsumed.
        assertEquals(1, unconsumed());

        // The unconsumed purchase is handled again with the next price query: now signed and consumed,
        // but not reported a second time; the failed signing is not tried any more.
        restoreServer();
        int reports = requests("/v2/report/payOrderReport").size();
        // The price query handles the pending purchase again. Signing now succeeds, and the
        // purchase is consumed and reported once to the pay report.
        game.prices();
        waitFor(() -> priced[0] == 1 && unconsumed() == 0 && requests("/v2/report/payOrderReport").size() == reports + 1);
        // Five idle minutes show that the old failed signing is never retried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        game.prices();
        waitFor(() -> priced[0] == 2);
        // Three failed signs and one successful one, with the AppsFlyer purchase still logged only
        // once.
        assertEquals(signs + 4, requests(SIGN).size());
        assertEquals("200", lastRequest(SIGN).code);
        assertEquals(1, af("af_purchase").size());
        assertEquals(1, af("af_first_purchase").size());
    }

    @Test
    public void firstPurchaseEventOnlyForTheFirstOrder() {
        ExampleActivity game = startGame();
        // Snapshot, so only the action logs sent after it are counted.
        int logsBefore = requests("/v2/report/actionLog").size();
        payOnGooglePlay(game, "com.briromex.google.item1", 99);
        waitFor(() -> af("af_purchase").size() == 1);
        payOnGooglePlay(game, "com.briromex.google.item2", 499);
        waitFor(() -> af("af_purchase").size() == 2 && unconsumed() == 0);

        assertEquals(1, af("af_first_purchase").size());
        assertEquals(1, fb("Charge_First").size());
        int firstLogs = 0;
        // Counts the Charge_First events among the new action logs; only the first order may send
        // one.
        for (StandInServer.Request log : requests("/v2/report/actionLog").subList(logsBefore, requests("/v2/report/actionLog").size())) {
            firstLogs += "Charge_First".equals(log.params.get("event")) ? 1 : 0;
        }
        assertEquals(1, firstLogs);
        assertNotNull(af("af_purchase").get(1).get("af_order_id"));
    }

    @Test
    public void productPricesComeFromTheServersIdsAndTheStore() throws Exception {
        ExampleActivity game = startGame();
        serverAnswers("/v2/payment/listProductInfo", (params, own) -> {
            Map<String, Object> data = own.get();
            // Puts an extra id before the closing bracket of the list string, so ["a"] becomes
            // ["a","com.briromex.google.retired"].
            data.put("list", String.valueOf(data.get("list")).replace("]", ",\"com.briromex.google.retired\"]"));
            return data;
        });
        List<Map<String, Object>> prices = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        ITXUnionSDK.setProductAmount((map, code) -> {
            prices.add(map);
            codes.add(code);
        });
        int lists = requests("/v2/payment/listProductInfo").size();
        game.prices();

        waitFor(() -> codes.size() == 1);
        assertEquals("200", codes.get(0));
        assertEquals(lists + 1, requests("/v2/payment/listProductInfo").size());
        assertEquals(Set.of("com.briromex.google.item1", "com.briromex.google.item2", "com.briromex.google.item3"),
                prices.get(0).keySet()); // the product the store does not sell is left out
        Map<?, ?> item2 = (Map<?, ?>) prices.get(0).get("com.briromex.google.item2");
        // item2 is priced at 4990000 micros, that is 4.99, in USD.
        assertEquals(4990000L, item2.get("amount_micros"));
        assertEquals("USD", item2.get("currency"));
        assertTrue(String.valueOf(item2.get("desc")).contains("4.99"));
    }
}
