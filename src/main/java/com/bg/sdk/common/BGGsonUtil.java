/*
 * Each BGGsonUtil object wraps one Gson instance and parses JSON into either a class or a generic
 * Type.
 */
package com.bg.sdk.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class BGGsonUtil {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
