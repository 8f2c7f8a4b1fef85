/*
 * Data holder for a socket message: action and code, a message string, a free-form info map and an
 * optional Data block. Gson fills private fields directly, which is how msg and data get values
 * even though they have no setters.
 */
package com.bg.sdk.common.websocket;

import java.util.HashMap;
import java.util.Map;

/**
 * A socket message (JSON through Gson).
 */
public class BGMessage {
    private String action;
    private int code;
    private String msg;
    /**
     * Starts as an empty map, so a message built in code has a non-null info map.
     */
    private Map<String, Object> info = new HashMap<>();
    private Data data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }

    public Data getData() {
        return data;
    }

    /**
     * Marquee content.
     */
    public static class Data {
        private String content;
        private String url;

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
