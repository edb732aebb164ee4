/*
 * Wraps Gson parsing so that a failure returns null instead of throwing. The Class overload suits
 * plain types, and the Type overload suits generic ones such as a list of items.
 */
package com.xiaomi.profile.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 解析JSON 封装类
 */
public class GsonUtils {

    /**
     * fromJson as class with Gson
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Any exception, malformed JSON included, is printed and null is returned, so callers must
        // handle null; Gson also yields null for null or empty input.
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * fromJson as type with Gson
     */
    public static <T> T fromJson(String json, Type type) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
