/*
 * Handles the user info reply in onResponse itself, leaving success empty. Status 200 saves the
 * first returned user and posts a SnackBarEvent so HomeFragment shows the prompt. Status 0 clears
 * the stored user, other statuses show the server's message, and a missing body shows a generic
 * error toast.
 */
package b2b.wine9.com.wineb2b.view.home;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.SnackBarEvent;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Response;
import retrofit.Retrofit;

class UserInfoCallback extends BaseCallback<Result<User>> {
    final HomeFragment fragment;

    UserInfoCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void success(Result<User> value, Retrofit retrofit) {

    }

    @Override
    public void onResponse(Response<Result<User>> response, Retrofit retrofit) {
        Result<User> value = response.body();
        if (value != null) {
            if (value.getStatus() == 200) {
                // Saving before posting means the handler's UserStorage.loadUser() sees the fresh
                // user.
                UserStorage.saveUser(value.getResult().get(0));
                de.greenrobot.event.EventBus.getDefault().post(new SnackBarEvent());
            } else if (value.getStatus() == 0) {
                // No event is posted here, so no prompt follows a status 0 reply.
                UserStorage.clearUser();
            } else {
                ToastUtil.show(value.getStatusMsg());
            }
        } else {
            ToastUtil.show("服务器异常");
        }
    }
}
