package b2b.wine9.com.wineb2b.view.mine.personal;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

/**
 * 校验验证码回调
 * VerifyCodeCallback
 */
class VerifyCodeCallback extends BaseCallback<Result> {

    final SetUserPhoneActivity activity;

    VerifyCodeCallback(SetUserPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        // The message moves on to ResetUserPhoneActivity once the server accepts the code.
        activity.handler.sendEmptyMessage(SetUserPhoneActivity.finishMessage);
    }
}
