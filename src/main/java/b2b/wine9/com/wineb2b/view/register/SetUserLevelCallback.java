/*
 * Handles the reply to saving a user level on SetUserLevelActivity. doResponse hides the loading
 * view, and success copies the chosen level into the locally stored user and then routes by level.
 * The level is fixed when the callback is built, so each request needs its own instance.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.Intent;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import retrofit.Retrofit;

class SetUserLevelCallback extends BaseCallback<Result> {

    final SetUserLevelActivity activity;
    final int level;

    SetUserLevelCallback(SetUserLevelActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        User user = UserStorage.loadUser();
        // With no stored user the local update is skipped, but the routing below still runs.
        if (user != null) {
            user.setWine_user_level(level);
            UserStorage.saveUser(user);
        }
        // Level 2 goes straight to the main screen; every other level goes on to the auth step
        // through MSG_LEVEL_SAVED.
        if (level == User.SMALL_BUSINESS) {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.handler.sendEmptyMessage(SetUserLevelActivity.MSG_LEVEL_SAVED);
        }
    }
}
