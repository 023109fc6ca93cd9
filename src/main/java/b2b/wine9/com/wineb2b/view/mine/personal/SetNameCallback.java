/*
 * Handles the reply to a nickname change from SetNameActivity. doResponse hides the loading
 * indicator. On success the server's status message is shown, the stored user is reloaded, given
 * the new name and saved back, and the activity closes.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * 设置用户昵称回调
 * SetNameCallback
 */
class SetNameCallback extends BaseCallback<Result> {

    final SetNameActivity activity;

    /**
     * The name as submitted; success stores this value and does not read a name from the reply.
     */
    final String newName;

    SetNameCallback(SetNameActivity activity, String newName) {
        this.activity = activity;
        this.newName = newName;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show(result.getStatusMsg());
        User user = UserStorage.loadUser();
        user.setUser_name(newName);//name
        UserStorage.saveUser(user);//保存
        activity.finish();
    }
}
