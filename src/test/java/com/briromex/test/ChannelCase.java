/*
 * Lets channel tests change how the test server answers one path for the rest of a test, and
 * counts the purchases billing still holds. serverAnswers wraps the handler a path has now,
 * keeping the first one per path in a static map. The @After method puts those handlers back and
 * empties the map, so a replacement lasts exactly one test.
 */
package com.briromex.test;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.standin.server.StandInServer;

import org.junit.After;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the channel tests: what the billing stand-in holds, and a way to make the backend
 * stand-in answer one path otherwise for the rest of a test (a failing or switched server).
 */
abstract class ChannelCase extends ScreenTestCase {

    /** How the server answers a path: given the request params and the server's own answer (call it or not). */
    interface Answer {
        Map<String, Object> answer(Map<String, String> params, Own own);
    }

    interface Own {
        Map<String, Object> get();
    }

    /**
     * Holds the first handler seen per path. computeIfAbsent keeps it even when a path is replaced
     * twice, so restoring never installs a wrapper.
     */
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

    /** How many purchases the store (billing stand-in) still holds unconsumed. */
    static int unconsumed() {
        // -1 means no answer yet. The callback writes the list size and waitFor runs until that is
        // set, so an empty store (0) still ends the wait.
        int[] size = {-1};
        BillingClient.newBuilder(app()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, list) -> size[0] = list.size());
        waitFor(() -> size[0] >= 0);
        return size[0];
    }
}
