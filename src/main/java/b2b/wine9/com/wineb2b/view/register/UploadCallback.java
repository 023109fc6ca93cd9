/*
 * Handles the auth upload reply on AuthActivity. success calls onSubmitSuccess, failed shows a
 * MaterialDialog with a retry hint and an acknowledge button, and doResponse dismisses the loading
 * dialog when one exists.
 */
package b2b.wine9.com.wineb2b.view.register;

import com.afollestad.materialdialogs.MaterialDialog;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

class UploadCallback extends BaseCallback<Result> {
    final AuthActivity activity;

    UploadCallback(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        activity.onSubmitSuccess();
    }

    @Override
    protected void failed() {
        // This dialog only informs the user: its button has no callback, so resubmitting is left
        // to the user.
        new MaterialDialog.Builder(activity)
                .content("上传失败,可以尝试重新提交")
                .positiveText(R.string.yes_i_know)
                .show();
    }

    @Override
    protected void doResponse() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }
}
