package com.unionpay.mobile.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps protected input (the PIN) in memory only, under an id and a key: the page holds the id, the reader
 * command gets the value back.
 */
public final class PreferenceUtils {

    private static final Map<String, String> DATA = new HashMap<String, String>();

    private PreferenceUtils() {
    }

    public static synchronized void encPrefData(String prefId, String key, String value) {
        DATA.put(prefId + "/" + key, value);
    }

    public static synchronized String decPrefData(String prefId, String key) {
        return DATA.remove(prefId + "/" + key);
    }
}
