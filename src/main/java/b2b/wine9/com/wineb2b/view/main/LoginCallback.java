package b2b.wine9.com.wineb2b.view.main;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;

import retrofit.Retrofit;

/**
 * Stores the signed-in user and closes the login screen. The button that attemptLogin disabled is
 * given back on every reply, so a failed login can be tried again.
 */
class LoginCallback extends BaseCallback<Result<User>> {

    final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.loginButton.setEnabled(true);
        activity.loginButton.setText("登录");
    }

    @Override
    protected void success(Result<User> result, Retrofit retrofit) {
        // Takes the first entry; the server sends the user as a one-item list.
        UserStorage.saveUser(result.getResult().get(0));
        // finish plays the close animation.
        activity.finish();
    }
}
