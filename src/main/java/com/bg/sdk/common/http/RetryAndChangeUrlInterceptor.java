/*
 * OkHttp interceptor that catches an IOException from the chain and sends the same request again,
 * with the firstUrl prefix swapped for each alternative prefix in turn. Requests that don't start
 * with firstUrl pass through untouched. HTTP error responses are returned as they are, since only
 * thrown IOExceptions start retries.
 */
package com.bg.sdk.common.http;

import com.bg.sdk.common.BGLog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When a request to firstUrl fails, retries it on the other domains of alternativeUrls, at most
 * maxRetry times.
 */
public class RetryAndChangeUrlInterceptor implements Interceptor {
    private final String firstUrl;
    private final ArrayList<String> alternativeUrls;
    private final int maxRetry;

    public RetryAndChangeUrlInterceptor(String firstUrl, ArrayList<String> alternativeUrls, int maxRetry) {
        this.firstUrl = firstUrl;
        this.alternativeUrls = alternativeUrls;
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (firstUrl == null || !url.startsWith(firstUrl)) {
                throw e;
            }
            IOException error = e;
            int retry = 0;
            // Null entries and entries equal to firstUrl are skipped without using up a retry.
            for (String domain : alternativeUrls) {
                if (retry >= maxRetry) {
                    break;
                }
                if (domain == null || domain.equals(firstUrl)) {
                    continue;
                }
                retry++;
                // Prefix swap: firstUrl "A", url "A/api/login" and domain "B" give "B/api/login".
                String newUrl = domain + url.substring(firstUrl.length());
                BGLog.e("retry " + url + " as " + newUrl);
                try {
                    return chain.proceed(request.newBuilder().url(newUrl).build());
                } catch (IOException ex) {
                    error = ex;
                }
            }
            // Rethrows the last failure, or the original one when no retry ran, for example when
            // maxRetry is 0.
            throw error;
        }
    }
}
