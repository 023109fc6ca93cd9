/*
 * Handles the request that sends a verification code from ForgetPasswordActivity. doResponse hides
 * the loading view, and success shows a fixed toast and then posts MSG_CODE_SENT to the activity's
 * handler.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class SendCodeCallback extends BaseCallback<Result> {

    final ForgetPasswordActivity activity;

    SendCodeCallback(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show("验证码正发送到您手机，请稍后");
        // The message makes the handler start the resend countdown.
        activity.handler.sendEmptyMessage(ForgetPasswordActivity.MSG_CODE_SENT);
    }
}
