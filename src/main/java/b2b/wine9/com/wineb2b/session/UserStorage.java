/*
 * Persists the signed-in user as a Gson JSON string in a dedicated SharedPreferences file and
 * rebuilds it on demand. loadUser parses the stored string on every call and getUserId builds on
 * it, while clearUser removes the entry.
 */
package b2b.wine9.com.wineb2b.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import b2b.wine9.com.wineb2b.B2BApp;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import com.google.gson.Gson;

public class UserStorage {

    private static final String KEY_USER = "pref_key_user";
    private static final String PREFS_NAME = "pref_user";

    public static boolean saveUser(User mUser) {

        SharedPreferences prefs = B2BApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        String json = new Gson().toJson(mUser);
        return prefs.edit().putString(KEY_USER, json).commit();
    }

    public static boolean clearUser() {
        // Logging out also resets the domestic/global switch on the main screen before the user is
        // removed.
        MainActivity.headerMode = 2;

        SharedPreferences prefs = B2BApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        // Passing null removes the key, so loadUser then returns null and getUserId returns 0.
        return prefs.edit().putString(KEY_USER, null).commit();
    }

    public static User loadUser() {
        SharedPreferences prefs = B2BApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        String user = prefs.getString(KEY_USER, "");
        if (!TextUtils.isEmpty(user)){
            Gson gson = new Gson();
            return gson.fromJson(user,User.class);
        }
        return null;
    }

    public static int getUserId() {
        User user = loadUser();
        // 0 stands for no saved user, and each call re-reads and reparses the preference.
        return user == null ? 0 : user.getUser_id();
    }
}
