/*
 * Handles the reply to a password reset on ReSetPasswordActivity. doResponse hides the loading
 * view, and success posts a message that ResetPasswordHandler turns into opening login and closing
 * the screen.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

/**
 * Posts MSG_PASSWORD_RESET when the reset succeeds; failures never reach the handler.
 */
class ResetPasswordCallback extends BaseCallback<Result> {
    final ReSetPasswordActivity activity;

    ResetPasswordCallback(ReSetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        activity.handler.sendEmptyMessage(ReSetPasswordActivity.MSG_PASSWORD_RESET);
    }
}
