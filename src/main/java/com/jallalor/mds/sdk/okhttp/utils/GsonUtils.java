/*
 * Static JSON helpers over one shared Gson instance, reused by every call.
 */
package com.jallalor.mds.sdk.okhttp.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        // The input must be a JSON array; each element is mapped to clazz on its own.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    /**
     * JSON 对象转为 Map
     */
    public static Map<String, Object> toMap(String json) {
        // The TypeToken keeps the generic map type, so values come back as Gson's default types:
        // nested objects as maps, arrays as lists, numbers as Double.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static String toJsonStr(Object object) {
        return gson.toJson(object);
    }
}
