package b2b.wine9.com.wineb2b;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.NewIPEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.Call;

/**
 * For the cart, payment and order tests: signs a seeded buyer in (password 123456) and asks the stand-in
 * server directly, as the app's own API does, to set up or read its state.
 */
public final class BuyerSession {

    /**
     * The server back at its seed, and the app's Retrofit built anew: a test class that ran before may have
     * built it for the default address.
     */
    public static void freshShop() throws IOException {
        ShopTestBase.server.reset();
        EventBus.getDefault().post(new NewIPEvent());
    }

    public static User login(String phone) throws IOException {
        User user = call(ApiLoader.newAPI().login(params("member", "login", "username", phone, "password", "123456")))
                .getResult().get(0);
        UserStorage.saveUser(user);
        return user;
    }

    public static Map<String, Object> params(String appName, String action, Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        map.put("appName", appName);
        map.put("action", action);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static <T extends Result> T call(Call<T> call) throws IOException {
        return call.execute().body();
    }

    /** The first view under root (itself included) showing exactly this text, or null. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
