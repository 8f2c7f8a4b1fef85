/*
 * Sends SDK API calls as signed POST requests through a lazily built OkHttp client and hands
 * parsed results to a BGSDKListener on the main thread. post turns a path into a full URL with
 * checkUrlDomain, adds the key and an MD5 sign over the sorted parameters, then requestByOkHttp
 * enqueues the call. Its callbacks hop to the main handler and end in requestSuccess or
 * requestFail, which both dismiss the loading view before calling the listener. A transport
 * failure (code "0") starts a background connectivity probe and sets the shared switchFlag, which
 * makes later checkUrlDomain calls point the main domain at the backup. After each HTTP 200,
 * checkErrorLog uploads any stored request error log, one upload at a time; download uses a
 * separate HTTP library and writes the body to a file.
 */
package com.bg.sdk.common.http;

import android.webkit.WebSettings;

import com.bg.sdk.common.BGException;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGSecureHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.bg.sdk.common.ui.BGLoading;
import com.bg.sdk.report.BGReportManager;
import com.google.gson.Gson;
import com.sysavan.http.SysavanHttp;
import com.sysavan.http.IHttpListener;
import com.sysavan.http.RequestType;
import com.sysavan.http.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BGHttp {
    public static final String DATA = "data";
    public static final String MSG = "msg";
    /**
     * Created by requestByOkHttp on the first request and reused by every later call, so its
     * timeouts and interceptors are fixed at that moment.
     */
    private static OkHttpClient httpClient;
    /**
     * True while a stored error log upload is running; checkErrorLog sets it with compareAndSet
     * and the report callback clears it in a finally block, so back-to-back successes start at
     * most one upload.
     */
    private static final AtomicBoolean REQUEST_ERROR_REPORTING = new AtomicBoolean(false);

    /**
     * post请求
     */
    public static void post(final String url, final Map<String, String> params, boolean isShowLoading, final BGSDKListener listener) {
        post(url, params, null, isShowLoading, listener);
    }
    /**
     * post请求
     */
    public static void post(final String url, final Map<String, String> params, List<File> files, boolean isShowLoading, final BGSDKListener listener) {
        if (isShowLoading) {
            BGLoading.show();
        }
        // Order matters: the key goes in before sign so the hash covers it, and "sign" is written
        // last so it is not hashed into itself; both are written into the caller's map, which
        // therefore has to be mutable.
        String destUrl = checkUrlDomain(url);
        if (BGSecureHelper.getKey().length() > 0) {
            params.put("itx_key", BGSecureHelper.getKey());
        }
        params.put("sign", sign(params));
        requestByOkHttp(destUrl, params, files, listener);
    }

    /**
     * Builds the body and enqueues the call; OkHttp runs the callbacks on its own threads, so both
     * outcomes are posted to the main handler before the listener sees them.
     */
    private static void requestByOkHttp(final String url, final Map<String, String> params,
                                        List<File> files, final BGSDKListener listener) {
        if (httpClient == null) {
            ArrayList<String> alternativeUrl = new ArrayList<>();
            alternativeUrl.add(BGUrl.DOMIN);
            alternativeUrl.add(BGUrl.DOMAIN_BACKUP);
            // Built-in retries and redirects are off, and the URL-changing interceptor gets the
            // main domain, a list holding main and backup, and the list size minus one, which is 1
            // for these two entries.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new RetryAndChangeUrlInterceptor(BGUrl.DOMIN, alternativeUrl, alternativeUrl.size() - 1))
                    .addInterceptor(new LogInterceptor())
                    .retryOnConnectionFailure(false)
                    .followRedirects(false)
                    .protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2)))
                    .build();
        }
        // By default the whole parameter map, sign included, is sent as one JSON object.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        // Only the first file is sent, as the part named "image"; with a file, the JSON body is
        // dropped and each parameter becomes its own form field instead.
        if (files != null && !files.isEmpty()) {
            File file = files.get(0);
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image", file.getName(),
                            RequestBody.create(MediaType.parse("image/*"), file));
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) { // as in the JSON body and the sign
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            requestBody = builder.build();
        }
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("User-Agent", getSafeUserAgent())
                .post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (e.getMessage() != null) {
                    BGLog.e(e.getMessage());
                }
                // The sent body is read back and parsed as JSON so the failure report carries the
                // request fields; a multipart body fails to parse, the exception is swallowed, and
                // destParams then holds only api_error.
                final String url = call.request().url().toString();
                final Map<String, String> destParams = new HashMap<>();
                RequestBody requestBody = call.request().body();
                Buffer buffer = new Buffer();
                try {
                    requestBody.writeTo(buffer);
                    Charset charset = StandardCharsets.UTF_8;
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(StandardCharsets.UTF_8);
                    }
                    String requestParams = buffer.readString(charset);
                    if (requestParams.length() > 0) {
                        Map destMap = new Gson().fromJson(requestParams, Map.class);
                        for (Object key : destMap.keySet()) {
                            destParams.put(key.toString(), destMap.get(key).toString());
                        }
                    }
                } catch (Exception ignored) {
                }
                // Put after parsing, so it overwrites any field of the same name.
                destParams.put("api_error", e.toString());
                printRequest("POST请求失败", url, params, 0, e.toString());
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Code "0" marks a transport failure; requestFail uses it to start the
                        // network probe and flip the domain switch.
                        requestFail(url, destParams, e.toString(), "0", listener);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The body is read here, off the main thread, and only the string is passed on; if
                // reading fails the result stays empty, which requestSuccess then fails to parse
                // as JSON.
                ResponseBody body = response.body();
                String result1 = "";
                if (body != null) {
                    try {
                        result1 = body.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final String result = result1;
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 counts as success; any other status, including other 2xx
                        // codes, goes to requestFail with the status as code and the raw body as
                        // result.
                        if (response.code() == 200) {
                            printRequest("POST请求成功", response.request().url().toString(), params, response.code(), result);
                            requestSuccess(response.request().url().toString(), result, listener);
                            checkErrorLog();
                        } else {
                            printRequest("POST请求失败", response.request().url().toString(), params, response.code(), result);
                            requestFail(response.request().url().toString(), params, result, response.code() + "", listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Any Throwable from the WebView user agent lookup falls back to the http.agent system
     * property, and to a fixed string when that is null or empty.
     */
    private static String getSafeUserAgent() {
        try {
            return WebSettings.getDefaultUserAgent(BGSession.getApplicationContext());
        } catch (Throwable ignore) {
            String systemDefault = System.getProperty("http.agent");
            if (systemDefault != null && !systemDefault.isEmpty()) {
                return systemDefault;
            }
            return "Mozilla/5.0 (Linux; Android) SafeUserAgent";
        }
    }

    /**
     * Reads the log stored under "request_error" and reports it; only a report code of "200" leads
     * to loadCustomOnce on that key, and the finally block releases the flag whatever happens,
     * even if that call throws.
     */
    private static void checkErrorLog() {
        String requestErrorLog = BGSPHelper.loadCustom("request_error");
        if (requestErrorLog.isEmpty()) {
            return;
        }
        if (!REQUEST_ERROR_REPORTING.compareAndSet(false, true)) {
            return;
        }
        BGReportManager.getInstance().reportLog(requestErrorLog, "ERROR", new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                try {
                    if ("200".equals(code)) {
                        BGSPHelper.loadCustomOnce("request_error");
                    }
                } finally {
                    REQUEST_ERROR_REPORTING.set(false);
                }
            }
        });
    }

    /**
     * 域名检查
     */
    public static String checkUrlDomain(String url) {
        // These are substring tests on the whole string, not prefix tests; for example
        // "/marketingApi/sdk/welfareInfo" gets DOMAIN_MKAPI put in front, and a path that already
        // starts with "http" skips the main-domain prefix.
        if (url.contains("report")) {
            url = BGUrl.DOMAIN_REPORT + url;
        }
        if (url.contains("marketing")) {
            url = BGUrl.DOMAIN_MKAPI + url;
        }
        if (!url.startsWith("http")) {
            url = BGUrl.DOMIN + url;
        }
        // Only the main domain is swapped for the backup, so URLs on the report or marketing hosts
        // keep their host.
        if (switchFlag) {
            url = url.replace(BGUrl.DOMIN, BGUrl.DOMAIN_BACKUP);
        }
        // Runs last, so a non-empty REPLACE_DOMIN wins over both the prefixes and the backup
        // switch and sends every known host to one domain.
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN)
                    .replace(BGUrl.DOMAIN_BACKUP, BGUrl.REPLACE_DOMIN)
                    .replace(BGUrl.DOMAIN_REPORT, BGUrl.REPLACE_DOMIN)
                    .replace(BGUrl.DOMAIN_MKAPI, BGUrl.REPLACE_DOMIN);
        }
        return url;
    }

    /**
     * Skips signing and checkUrlDomain, and only REPLACE_DOMIN is applied. Any existing file at
     * the path is deleted and missing parent folders are made first. On success the listener gets
     * the saved path from response.result under "file_path" and the response code as its code.
     */
    public static void download(final String url, String saveFilePath, final BGSDKListener listener) {
        String destUrl = url;
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            destUrl = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        File file = new File(saveFilePath);
        if (file.exists()) {
            file.delete();
        }
        if (file.getParentFile() != null) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
        final Map<String, String> params = new HashMap<>();
        final String finalUrl = destUrl;
        SysavanHttp.get(com.sysavan.http.Request.create()
                        .setParams(params)
                        .setMethod("GET")
                        .setReadTimeOut(6000)
                        .setUrl(destUrl)
                        .setDownloadFilePath(saveFilePath)
                        .setRequestType(RequestType.Download)
                , new IHttpListener() {
                    @Override
                    public void onSuccess(com.sysavan.http.Response response) {
                        printRequest("POST请求成功", finalUrl, params, response.responseCode, response.result);
                        BGLoading.dismiss();
                        Map<String, Object> map = new HashMap<>();
                        map.put("file_path", response.result);
                        listener.onFinish(map, response.responseCode + "");
                    }

                    @Override
                    public void onFailure(Exception e, int code) {
                        printRequest("POST请求失败", finalUrl, params, code, e.toString());
                        requestFail(finalUrl, params, e.getLocalizedMessage(), code + "", listener);
                    }
                });
    }

    /**
     * The listener's code is the "code" field from the JSON body, not the HTTP status, so a 200
     * reply carrying a server error code still arrives here; "data" is null when absent or not an
     * object. A body that is not JSON is reported through BGException.netWorkFail with "802".
     */
    private static void requestSuccess(String url, String result, BGSDKListener listener) {
        String destUrl = url;
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            destUrl = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        BGLoading.dismiss();
        if (listener == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(result);
            map.put(MSG, json.optString("msg"));
            map.put(DATA, json.optJSONObject(DATA));
            String code = json.optString("code");
            map.put("code", code);
            listener.onFinish(map, code);
        } catch (Exception e) {
            e.printStackTrace();
            map.put(BGHttp.MSG, e.toString());
            listener.onFinish(map, BGException.netWorkFail(destUrl, null, "802", result));
        }
    }

    /**
     * The message falls back step by step: the localized os_http_request_error string if that
     * resource exists, otherwise a fixed text, and the body's "msg" field when the result parses
     * as JSON and has one.
     */
    private static void requestFail(String url, Map<String, String> params, String result, String code, BGSDKListener listener) {
        String destUrl = url;
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            destUrl = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        BGLoading.dismiss();
        if (listener == null) {
            return;
        }
        if ("0".equals(code)) {
            ThreadPoolManager.getInstance().execute(getNetStatus());
            // Flips on each transport failure. A failure on the main domain sets the flag, so the
            // next call goes to the backup; a failure on the backup clears it, so calls go back to
            // the main domain. The state is also sent as the has_switch_url extend parameter.
            switchFlag = destUrl.contains(BGUrl.DOMIN);
            BGParamsHelper.addExtendParams("has_switch_url", switchFlag ? "1" : "0");
        }
        String errorString = "未知错误";
        if (BGUIHelper.stringId("os_http_request_error") != 0) {
            errorString = BGSession.getApplicationContext().getString(BGUIHelper.stringId("os_http_request_error"));
        }
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                errorString = json.optString("msg", errorString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put(BGHttp.MSG, errorString);
        listener.onFinish(map, BGException.netWorkFail(destUrl, params, code, result));
    }

    /**
     * Written by requestFail and read by checkUrlDomain; it starts false, so calls begin on the
     * main domain.
     */
    private static boolean switchFlag;

    /**
     * Probes a fixed public web address with 5-second timeouts and records net_status as "1" only
     * when the response body stream opens. An error status or any Exception leaves it at "0", and
     * an Error records "0" before being rethrown.
     */
    private static Runnable getNetStatus() {
        return new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                boolean netStatus = false;
                try {
                    URL url = new URL("https://www.baidu.com/");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    int response = connection.getResponseCode();
                    // HttpURLConnection returns -1 when the reply is not valid HTTP; throwing
                    // sends that case to the catch, which records "0".
                    if (response == -1) {
                        throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                    }
                    InputStream responseStream = null;
                    try {
                        responseStream = connection.getInputStream();
                        netStatus = true;
                    } catch (IOException ignore) {
                        responseStream = connection.getErrorStream();
                    }
                    if (responseStream != null) {
                        responseStream.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Error e) {
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    BGParamsHelper.addExtendParams("net_status", "0");
                    throw e;
                }
                BGParamsHelper.addExtendParams("net_status", netStatus ? "1" : "0");
            }
        };
    }

    /**
     * Logs the URL after REPLACE_DOMIN is applied, the parameters as a JSON object and then the
     * status code with the raw result.
     */
    private static void printRequest(String start, String url, Map params, int code, String result) {
        String destUrl = url;
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            destUrl = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        BGLog.d("\n=================" + start + ":" +
                "\nurl:" + destUrl +
                "\n参数:" + new JSONObject(params));
        BGLog.d("\n================= 结果:" + code +
                "\n" + result);
    }

    /***
     * 获取sign值
     */
    private static String sign(Map<String, String> mapParams) {
        // Example: {b="2", a="1", c=null} is sorted by key and joined as "a=1&b=2&", keeping the
        // trailing "&" and skipping null values, then hashed with stringToMD5. Keys compare by
        // String.compareTo, so uppercase keys come before lowercase ones, and any exception makes
        // the sign "".
        try {
            List<Map.Entry<String, String>> mappingList = new ArrayList<Map.Entry<String, String>>(mapParams.entrySet());
            // 通过比较器来实现排序
            Collections.sort(mappingList, new Comparator<Map.Entry<String, String>>() {

                @Override
                public int compare(Map.Entry<String, String> o1,
                                   Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> mapping : mappingList) {
                if (mapping.getKey() == null) {
                    continue;
                }
                String key = mapping.getKey();
                String value = mapping.getValue();
                if (value == null) {
                    continue;
                }
                sb.append(key + "=" + value + "&");
            }
            String signParams = sb.toString();
            return stringToMD5(signParams);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 32 lowercase hex digits, or "" if the digest cannot be made.
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10 with a leading zero, so byte 0x0A becomes "0a" rather than "a"
            // and the length stays fixed.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString().toLowerCase();
    }
}
