package com.unionpay.mobile.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The query id of a submit reply, or null when the text has none.
     */
    public static String extractQueryId(String json) {
        try {
            return new JSONObject(json).optString("query_id", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
