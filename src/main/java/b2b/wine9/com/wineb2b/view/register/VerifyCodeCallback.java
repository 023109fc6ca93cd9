/*
 * Handles the code check on ForgetPasswordActivity. doResponse hides the loading view, and success
 * posts MSG_CODE_VERIFIED, which ForgetPasswordHandler turns into opening ReSetPasswordActivity
 * with the phone and code.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

class VerifyCodeCallback extends BaseCallback<Result> {
    final ForgetPasswordActivity activity;

    VerifyCodeCallback(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        activity.handler.sendEmptyMessage(ForgetPasswordActivity.MSG_CODE_VERIFIED);
    }
}
