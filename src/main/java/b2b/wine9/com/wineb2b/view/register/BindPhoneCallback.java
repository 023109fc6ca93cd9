/*
 * Checks whether a phone number is free to bind on BindPhoneActivity. onResponse hides the loading
 * view first, then turns the status in the reply body into a handler message that BindPhoneHandler
 * acts on. A reply with no body is passed back to BaseCallback.onResponse instead.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Response;
import retrofit.Retrofit;

class BindPhoneCallback extends BaseCallback<Result> {

    final BindPhoneActivity activity;

    BindPhoneCallback(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {

    }

    @Override
    public void onResponse(Response<Result> response, Retrofit retrofit) {
        doResponse();

        // A free number continues to the password step, a registered one shows the "already registered" dialog
        if (response.body() == null) {
            super.onResponse(response, retrofit);
        } else if (response.body().getStatus() == 200) {
            activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_PHONE_FREE);
        } else {
            activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_PHONE_REGISTERED);
        }
    }
}
