package com.briromex.test;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.standin.server.StandInServer;

import org.junit.After;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the channel tests: what the analytics and billing stand-ins recorded, and a way to make
 * the backend stand-in answer one path otherwise for the rest of a test (a failing or switched server).
 */
abstract class ChannelCase extends SdkTestCase {

    /** How the server answers a path: given the request params and the server's own answer (call it or not). */
    interface Answer {
        Map<String, Object> answer(Map<String, String> params, Own own);
    }

    interface Own {
        Map<String, Object> get();
    }

    private static final Map<String, StandInServer.Handler> replaced = new HashMap<>();

    /** Until the test ends, the stand-in answers path through answer. */
    static void serverAnswers(String path, Answer answer) {
        StandInServer.Handler own = replaced.computeIfAbsent(path, server::handler);
        server.setHandler(path, (params, base) -> answer.answer(params, () -> own.handle(params, base)));
    }

    /** The stand-in's own error answer: code and msg, no data. Throw it from an Answer. */
    static RuntimeException serverError(String code) {
        return new StandInServer.Fail(code, "test: server error " + code);
    }

    @After
    public void restoreServer() {
        replaced.forEach(server::setHandler);
        replaced.clear();
    }

    /** AppsFlyer events logged under that name, oldest first (their values). */
    static List<Map<String, Object>> af(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> event : new ArrayList<>(AppsFlyerLib.EVENTS)) {
            if (event.getKey().equals(name)) {
                out.add(event.getValue());
            }
        }
        return out;
    }

    /** Firebase Analytics events logged under that name, oldest first (their params). */
    static List<Bundle> fb(String name) {
        List<Bundle> out = new ArrayList<>();
        for (Map.Entry<String, Bundle> event : new ArrayList<>(FirebaseAnalytics.getLoggedEvents())) {
            if (event.getKey().equals(name)) {
                out.add(event.getValue());
            }
        }
        return out;
    }

    /** How many purchases the store (billing stand-in) still holds unconsumed. */
    static int unconsumed() {
        int[] size = {-1};
        BillingClient.newBuilder(app()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, list) -> size[0] = list.size());
        waitFor(() -> size[0] >= 0);
        return size[0];
    }

    /** The requests the server answered on that path, oldest first. */
    static List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> out = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                out.add(request);
            }
        }
        return out;
    }
}
