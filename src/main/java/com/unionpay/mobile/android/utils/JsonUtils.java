package com.unionpay.mobile.android.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads members of a reply; a missing object or member gives "" for a text and null otherwise.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String getString(JSONObject json, String name) {
        return json == null ? "" : json.optString(name);
    }

    public static JSONArray getArray(JSONObject json, String name) {
        return json == null ? null : json.optJSONArray(name);
    }

    public static JSONObject getObject(JSONObject json, String name) {
        return json == null ? null : json.optJSONObject(name);
    }
}
