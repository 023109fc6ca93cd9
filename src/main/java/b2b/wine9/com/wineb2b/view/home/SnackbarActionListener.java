/*
 * Handles a tap on HomeFragment's verification snackbar. The tap dismisses the bar, rereads the
 * stored user and starts the screen matching the actionType chosen in showVerifyPrompt.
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

class SnackbarActionListener implements View.OnClickListener {
    final HomeFragment fragment;
    final Snackbar snackbar;
    final int actionType;

    SnackbarActionListener(HomeFragment fragment, Snackbar snackbar, int actionType) {
        this.fragment = fragment;
        this.snackbar = snackbar;
        this.actionType = actionType;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
        User user = UserStorage.loadUser();
        // Types 2 and 4 both open the user level screen; type 0 opens login.
        switch (actionType) {
            case 0:
                LoginActivity.start(fragment.getActivity());
                break;
            case 2:
                SetUserLevelActivity.start(fragment.getActivity(), user, true);
                break;
            case 4:
                SetUserLevelActivity.start(fragment.getActivity(), user, true);
                break;
            case 1:
                // Type 1 needs a stored user, because the verification screen is started with that
                // user's level; without one the tap only dismisses the bar.
                if (user != null)
                    AuthActivity.start(fragment.getActivity(), user.getWine_user_level());
                break;
            case 3:
                // ACTION_DIAL opens the dialer with the number filled in without placing the call;
                // NEW_TASK is set on the intent before it starts.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
                break;
        }
    }
}
