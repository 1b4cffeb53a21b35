package com.zenbefen.android.factory.util.json;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {

    /**
     * The value under key as text (objects and arrays as their JSON), "" when missing or null.
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        if (obj == null || !obj.has(key) || obj.isNull(key)) {
            return "";
        }
        return obj.optString(key, "");
    }

    public static String getJsonFromObject(Object object) {
        if (object instanceof Map) {
            return new JSONObject((Map) object).toString();
        }
        return String.valueOf(object);
    }
}
