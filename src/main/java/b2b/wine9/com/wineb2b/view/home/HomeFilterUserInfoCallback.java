/*
 * Handles the user-info reply requested when HomeFilterFragment's view is created. Status 200
 * saves the first returned user and posts a SnackBarEvent, so the fragment redraws the account
 * prompt. Status 0 clears the stored user without posting an event. Any other status, or an empty
 * body, shows a toast.
 */
package b2b.wine9.com.wineb2b.view.home;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.SnackBarEvent;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit.Response;
import retrofit.Retrofit;

class HomeFilterUserInfoCallback extends BaseCallback<Result<User>> {
    final HomeFilterFragment fragment;

    HomeFilterUserInfoCallback(HomeFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Response<Result<User>> response, Retrofit retrofit) {
        Result<User> userResult = response.body();
        if (userResult != null) {
            if (userResult.getStatus() == 200) {
                // Only the first user in the result list is saved.
                UserStorage.saveUser(userResult.getResult().get(0));
                EventBus.getDefault().post(new SnackBarEvent());
            } else if (userResult.getStatus() == 0) {
                UserStorage.clearUser();
            } else {
                ToastUtil.show(userResult.getStatusMsg());
            }
        } else {
            ToastUtil.show("服务器异常");
        }
    }

    @Override
    protected void success(Result<User> response, Retrofit retrofit) {

    }
}
