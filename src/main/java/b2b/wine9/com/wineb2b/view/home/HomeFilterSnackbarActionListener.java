/*
 * Handles taps on the account snackbar built by HomeFilterFragment. It sends the user to login,
 * document upload, store-type selection or the phone dialer. The stored user is read when the
 * button is tapped, not when the snackbar was shown.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.register.AuthActivity;
import b2b.wine9.com.wineb2b.view.register.SetUserLevelActivity;

/**
 * Dismisses the snackbar, then opens the screen for the action type, one of the fragment's ACTION_
 * values.
 */
class HomeFilterSnackbarActionListener implements View.OnClickListener {

    /**
     * Used for its activity when starting screens and for startActivity when dialing.
     */
    private final HomeFilterFragment fragment;
    private final Snackbar snackbar;
    private final int actionType;

    HomeFilterSnackbarActionListener(HomeFilterFragment fragment, Snackbar snackbar, int actionType) {
        this.fragment = fragment;
        this.snackbar = snackbar;
        this.actionType = actionType;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
        // May be null; only the auth branch checks for that.
        User user = UserStorage.loadUser();
        switch (actionType) {
            case HomeFilterFragment.ACTION_LOGIN:
                LoginActivity.start(this.fragment.getActivity());
                break;
            case HomeFilterFragment.ACTION_AUTH:
                // With no stored user, the auth action only dismisses the snackbar.
                if (user != null) {
                    int level = user.getWine_user_level();
                    AuthActivity.start(this.fragment.getActivity(), level);
                }
                break;
            case HomeFilterFragment.ACTION_SET_LEVEL:
                // Setting and resetting the level open the same screen with the same arguments.
                SetUserLevelActivity.start(this.fragment.getActivity(), user, true);
                break;
            case HomeFilterFragment.ACTION_CALL:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                // The dialer is started as a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.fragment.startActivity(intent);
                break;
            case HomeFilterFragment.ACTION_RESET_LEVEL:
                SetUserLevelActivity.start(this.fragment.getActivity(), user, true);
                break;
        }
    }
}
