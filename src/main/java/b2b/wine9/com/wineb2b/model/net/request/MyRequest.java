/*
 * Sends three requests through ApiLoader without waiting for them. Each reply is stored or
 * broadcast: the session code goes to shared preferences, the user record goes to UserStorage, and
 * the message count goes to EventBus subscribers. Each request builds a parameter map whose
 * appName and action pick the server operation. Every success handler reads only the first element
 * of the result list.
 */
package b2b.wine9.com.wineb2b.model.net.request;

import android.content.Context;

import b2b.wine9.com.wineb2b.B2BApp;
import b2b.wine9.com.wineb2b.model.dao.MsgNum;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.MsgNumEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;

import de.greenrobot.event.EventBus;

import retrofit.Retrofit;

import java.util.HashMap;
import java.util.Map;

public class MyRequest {

    //获取sessionid并保存
    public static void getSessionId() {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "common");
        params.put("action", "getsessioncode");
        ApiLoader.newAPI().getSessionId(params).enqueue(new BaseCallback<Result<String>>() {
            @Override protected void success(Result<String> result, Retrofit retrofit) {
                String sessionId = result.getResult().get(0);
                // The session id is written to the private "dss_appinfo" preferences under
                // "sessionid". apply() writes to disk asynchronously, but reads in the same
                // process see the new value at once.
                B2BApp.getInstance().getSharedPreferences("dss_appinfo", Context.MODE_PRIVATE).edit()
                  .putString("sessionid", sessionId)
                  .apply();
            }
        });
    }

    public static void getUserInfoById(int uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "getuserinfo");
        params.put("uid", uid);
        ApiLoader.newAPI().getUserInfoById(params).enqueue(new BaseCallback<Result<User>>() {
            @Override protected void success(Result<User> result, Retrofit retrofit) {
                User user = result.getResult().get(0);
                UserStorage.saveUser(user);
            }

            // A failed lookup drops the stored user, so code that checks UserStorage afterwards
            // finds no logged-in user.
            @Override protected void failed() {
                UserStorage.clearUser();
            }
        });
    }

    /**
     * 获取消息个数
     */
    public static void getMsgNum() {
        // A user id of 0 means nobody is logged in, and then no request is sent.
        if (UserStorage.getUserId() != 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("appName", "member");
            params.put("action", "getmessagenum");
            params.put("uid", UserStorage.getUserId());
            ApiLoader.newAPI().getMsgNum(params).enqueue(new BaseCallback<Result<MsgNum>>() {
                @Override protected void success(Result<MsgNum> result, Retrofit retrofit) {
                    // The count reaches the UI only through this event; nothing is returned to the
                    // caller.
                    EventBus.getDefault().post(new MsgNumEvent(result.getResult().get(0)));
                }
            });
        }
    }
}
