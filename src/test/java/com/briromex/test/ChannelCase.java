package com.briromex.test;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.standin.server.StandInServer;

import org.junit.After;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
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

    private static final Map<String, Object> replaced = new HashMap<>();

    @SuppressWarnings("unchecked")
    private static Map<String, Object> handlers() {
        try {
            Field field = StandInServer.class.getDeclaredField("handlers");
            field.setAccessible(true);
            return (Map<String, Object>) field.get(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Until the test ends, the stand-in answers path through answer. */
    @SuppressWarnings("unchecked")
    static void serverAnswers(String path, Answer answer) throws Exception {
        Map<String, Object> handlers = handlers();
        replaced.putIfAbsent(path, handlers.get(path));
        Object own = replaced.get(path);
        Class<?> type = Class.forName(StandInServer.class.getName() + "$Handler");
        Method handle = type.getDeclaredMethod("handle", Map.class, String.class);
        handle.setAccessible(true);
        handlers.put(path, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                answer.answer((Map<String, String>) args[0], () -> {
                    try {
                        return (Map<String, Object>) handle.invoke(own, args);
                    } catch (InvocationTargetException e) {
                        throw (RuntimeException) e.getCause();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                })));
    }

    /** The stand-in's own error answer: code and msg, no data. Throw it from an Answer. */
    static RuntimeException serverError(String code) {
        try {
            Constructor<?> fail = Class.forName(StandInServer.class.getName() + "$Fail").getDeclaredConstructor(String.class, String.class);
            fail.setAccessible(true);
            return (RuntimeException) fail.newInstance(code, "test: server error " + code);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void restoreServer() {
        handlers().putAll(replaced);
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
