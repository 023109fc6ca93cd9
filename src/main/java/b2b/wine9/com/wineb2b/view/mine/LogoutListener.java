/*
 * Logout confirm button on the settings screen. It dismisses the dialog, clears the stored user
 * through UserStorage, then finishes the settings activity.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.content.DialogInterface;

import b2b.wine9.com.wineb2b.session.UserStorage;

class LogoutListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    LogoutListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        UserStorage.clearUser();
        activity.finish();
    }
}
