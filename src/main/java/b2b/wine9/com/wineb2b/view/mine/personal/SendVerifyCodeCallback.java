/*
 * Handles the reply to SetUserPhoneActivity.sendVerifyCode, which asks for a code sent to the
 * current phone number. doResponse hides the loading indicator; on success a toast asks the user
 * to wait, and sendCodeMessage is posted to the activity's handler.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * 发送设置新手机号验证码回调
 * SendVerifyCodeCallback
 */
class SendVerifyCodeCallback extends BaseCallback<Result> {

    final SetUserPhoneActivity activity;

    SendVerifyCodeCallback(SetUserPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show("验证码正发送到您手机，请稍后");
        // The message makes SetPhoneHandler reload the user and start the 90-second countdown.
        activity.handler.sendEmptyMessage(SetUserPhoneActivity.sendCodeMessage);
    }
}
