/*
 * Converts between objects and JSON through one shared Gson instance; text that fails to parse
 * comes back as null instead of an exception.
 */
package com.calnotro.facai.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson wrapper; text that does not parse gives null.
 */
public class JsonUtils {
    /**
     * Gson instances are thread-safe, so one is shared by every call.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Takes a Type for generic targets such as a List of some class, which a Class object cannot
     * express.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
