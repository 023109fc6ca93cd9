/*
 * Completes the registration save on SetPasswordActivity. doResponse hides the loading view, and
 * success stores the first user in the reply through UserStorage before asking the activity to
 * show its success dialog, so the user is already stored when the dialog appears.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;

import retrofit.Retrofit;

/**
 * Stores the new user, then shows the success dialog or the level screen.
 */
class SaveUserCallback extends BaseCallback<Result<User>> {

    final SetPasswordActivity activity;

    SaveUserCallback(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result<User> result, Retrofit retrofit) {
        UserStorage.saveUser(result.getResult().get(0));
        activity.showSuccessDialog();
    }
}
