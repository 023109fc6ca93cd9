/*
 * Handles the reply to the password change sent by SetNewPwdActivity. doResponse hides the loading
 * indicator the activity showed before sending. On success a confirmation toast is shown and the
 * close request is posted to the activity's handler rather than finishing directly.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * 更新密码回调
 * SetPasswordCallback
 */
class SetPasswordCallback extends BaseCallback<Result> {
    final SetNewPwdActivity activity;

    SetPasswordCallback(SetNewPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show("修改成功");
        // The message tells SetPasswordHandler to close the password screen.
        activity.handler.sendEmptyMessage(SetNewPwdActivity.finishMessageWhat);
    }
}
