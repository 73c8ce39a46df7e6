/*
 * Converts between JSON and objects through one shared Gson instance; the Type overload serves
 * generic types such as lists.
 */
package com.zenvolio.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class MyGsonUtils {

    public static Gson gson = new Gson();

    public static Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
