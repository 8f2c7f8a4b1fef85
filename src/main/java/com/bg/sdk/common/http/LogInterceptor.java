/*
 * OkHttp interceptor that times chain.proceed and logs the method, url, status code and elapsed ms
 * through BGLog.d.
 */
package com.bg.sdk.common.http;

import com.bg.sdk.common.BGLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request with its response code and time.
 */
public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // A failed call throws out of proceed, so failures are not logged here; the time covers
        // the rest of the chain.
        Response response = chain.proceed(request);
        BGLog.d(request.method() + " " + request.url() + " -> " + response.code()
                + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
