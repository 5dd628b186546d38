/*
 * Wraps one shared Gson instance, which is thread-safe, for all JSON conversion, and adds
 * toObject, which swallows parse errors.
 */
package com.syvinix.dataparser.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * The one Gson instance the project turns objects into JSON and back with.
 */
public final class CommonJsonBuilder {

    private static final Gson GSON = new Gson();

    private CommonJsonBuilder() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Use the Type overloads for generic targets such as a TypeToken's List type, which a Class
     * cannot express.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(JsonReader reader, Class<T> clazz) {
        return GSON.fromJson(reader, clazz);
    }

    public static <T> T fromJson(JsonReader reader, Type type) {
        return GSON.fromJson(reader, type);
    }

    /** Like fromJson, but null for text that isn't JSON of that shape: its callers test for null. */
    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
