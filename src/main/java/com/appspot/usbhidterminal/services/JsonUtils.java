package com.appspot.usbhidterminal.services;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Reads the keys of a flat JSON object, such as the one DateTimeService.getDateTime writes.
 */
public class JsonUtils {

    public static boolean containsKey(String json, String key) {
        return JsonParser.parseString(json).getAsJsonObject().has(key);
    }

    /**
     * The value as a String; null when the key is absent.
     */
    public static String getValue(String json, String key) {
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
        return value == null ? null : value.getAsString();
    }
}
