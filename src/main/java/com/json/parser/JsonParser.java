/*
 * Turns JSON text into an object of the given class with one shared Gson instance; parse only
 * forwards to fromJson.
 */
package com.json.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 文字转对象（Gson）；不是合法 JSON 或为 null 时返回 null
 */
public class JsonParser {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            // Malformed JSON gives null instead of an exception.
            return null;
        }
    }

    public <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }
}
