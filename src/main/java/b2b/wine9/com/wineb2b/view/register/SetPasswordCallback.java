/*
 * Handles the reply to a code request made from SetPasswordActivity. doResponse hides the loading
 * view, and success shows the we_had_send_varifycode string as a toast before posting
 * MSG_CODE_SENT, which SetPasswordHandler answers by calling startTimer.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * Success means the SMS code was sent; MSG_CODE_SENT starts the countdown.
 */
class SetPasswordCallback extends BaseCallback<Result> {

    final SetPasswordActivity activity;

    SetPasswordCallback(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show(activity.getString(R.string.we_had_send_varifycode));
        activity.handler.sendEmptyMessage(SetPasswordActivity.MSG_CODE_SENT);
    }
}
