package com.evsadex.lelestreet.utils;

import com.google.gson.Gson;

/**
 * JSON conversion with Gson, which reads and writes fields by name.
 */
public class SerializeUtils {

    private static final Gson gson = new Gson();

    public static String object2Json(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for null or malformed text.
     */
    public static <T> T json2Object(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
