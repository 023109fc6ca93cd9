/*
 * Handles the reply to a phone-number change sent from ResetUserPhoneActivity. doResponse hides
 * the activity's loading indicator; on success a toast confirms, the stored user is updated and
 * saved, and a message on the activity's handler closes the screen.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * 用户更新手机号码回调
 * ModifyPhoneCallback
 */
class ModifyPhoneCallback extends BaseCallback<Result> {

    final ResetUserPhoneActivity activity;

    ModifyPhoneCallback(ResetUserPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show("修改成功");
        User user = UserStorage.loadUser();
        // The number is read from the edit field when the reply arrives, not when the request was
        // sent.
        user.setPhone_mob(activity.phoneEdit.getText().toString());
        UserStorage.saveUser(user);
        // The message closes the reset screen once the stored user has been updated.
        activity.handler.sendEmptyMessage(ResetUserPhoneActivity.bindDoneMessage);
    }
}
