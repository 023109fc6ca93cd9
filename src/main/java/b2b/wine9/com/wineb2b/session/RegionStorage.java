/*
 * Keeps the region list as one Gson JSON string under a single key in its own SharedPreferences
 * file. Saving overwrites that string, clearing removes it and loading parses it back.
 */
package b2b.wine9.com.wineb2b.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import b2b.wine9.com.wineb2b.B2BApp;
import b2b.wine9.com.wineb2b.model.dao.Region;

import com.google.gson.Gson;

import java.util.List;

public class RegionStorage {

    private static final String KEY_REGION = "pref_key_region";
    private static final String PREFS_NAME = "pref_region";

    public static boolean saveRegions(List<Region> mRegions) {
        SharedPreferences prefs = B2BApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        String json = new Gson().toJson(mRegions);
        // commit writes synchronously and returns whether the write succeeded.
        return prefs.edit().putString(KEY_REGION, json).commit();
    }

    public static boolean clearRegions() {
        SharedPreferences prefs = B2BApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        // Putting null removes the key, so a later load falls back to the empty default and
        // returns null.
        return prefs.edit().putString(KEY_REGION, null).commit();
    }

    public static List<Region> loadRegions() {
        SharedPreferences prefs = B2BApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        String region = prefs.getString(KEY_REGION, "");
        if (!TextUtils.isEmpty(region)) {
            Gson gson = new Gson();
            return gson.fromJson(region, new RegionListTypeToken().getType());
        }
        // This null is also returned before any save.
        return null;
    }
}
