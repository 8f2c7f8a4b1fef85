/*
 * Describes one HTTP request for SysavanHttp: url, method, timeouts, params, body type and, for
 * downloads, the target file. Params turn into a body in two ways, as a JSON object or as a
 * url-encoded form. Any setter left uncalled keeps its default.
 */
package com.sysavan.http;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One http request; setters chain. Start from create().
 */
public class Request {
    private String url;
    /**
     * Defaults are a GET, 10000 ms for connect and read timeouts, an empty param map and a form
     * body.
     */
    private String method = "GET";
    private int connectTimeOut = 10000;
    private int readTimeOut = 10000;
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers;
    private RequestType requestType = RequestType.Form;
    private String downloadFilePath;

    public static Request create() {
        return new Request();
    }

    public String getUrl() {
        return url;
    }

    public Request setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public Request setMethod(String method) {
        this.method = method;
        return this;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public Request setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    /**
     * Replaces the map itself, so later changes to the caller's map show up in the body.
     */
    public Request setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public Request setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public Request setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
        return this;
    }

    public String getRequestBodyJSONString() {
        // Every value is a string, so {"a":"1"} is sent as the JSON string value "1", not a
        // number.
        return new JSONObject(params).toString();
    }

    /**
     * The params url-encoded: k1=v1&k2=v2.
     */
    public String getRequestBodyString() {
        // Pairs appear in the map's iteration order, which is not fixed for a HashMap. For
        // example, {"a b":"x&y"} becomes a+b=x%26y, because URLEncoder turns a space into + and &
        // into %26. A null key or value throws NullPointerException out of this method.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime supports, so this branch is not expected to
            // run. If it did, the pairs built so far would be returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
