/*
 * Handles the reply to an auth submission made from AuthActivity. When a loading dialog exists it
 * is dismissed, and a successful reply then hands control to the activity's onSubmitSuccess.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

class AuthCompleteCallback extends BaseCallback<Result> {
    final AuthActivity activity;

    AuthCompleteCallback(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        // The null check lets this run even when the activity never created a loading dialog.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void success(Result result, Retrofit retrofit) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        activity.onSubmitSuccess();
    }
}
