/*
 * Receives the user record created on SetPasswordActivity. It stores the first entry in the
 * activity's user field and posts MSG_USER_CREATED, whose handler then reads that user's id.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class LoginUserCallback extends BaseCallback<Result<User>> {

    final SetPasswordActivity activity;

    LoginUserCallback(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result<User> result, Retrofit retrofit) {
        // The status message toast is shown only outside the invite flow.
        if (!activity.isInvite) {
            ToastUtil.show(result.getStatusMsg());
        }
        // activity.user has to be set before the message below is sent, because the handler reads
        // it.
        activity.user = result.getResult().get(0);
        activity.handler.sendEmptyMessage(SetPasswordActivity.MSG_USER_CREATED);
    }
}
