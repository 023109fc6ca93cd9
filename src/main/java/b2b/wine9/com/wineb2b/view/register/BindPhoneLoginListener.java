/*
 * Dialog button that moves the user from BindPhoneActivity to LoginActivity. It dismisses the
 * dialog, opens login, and finishes the bind screen so that back does not return to it.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.DialogInterface;

import b2b.wine9.com.wineb2b.view.main.LoginActivity;

class BindPhoneLoginListener implements DialogInterface.OnClickListener {
    final BindPhoneActivity activity;

    BindPhoneLoginListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginActivity.start(activity);
        activity.finish();
    }
}
