/*
 * Dialog button on SetPasswordActivity that dismisses the dialog, opens MainActivity with an
 * explicit intent, and finishes the password screen so that back from the main screen does not
 * land on it.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.DialogInterface;
import android.content.Intent;

import b2b.wine9.com.wineb2b.view.main.MainActivity;

class SetPasswordMainListener implements DialogInterface.OnClickListener {
    final SetPasswordActivity activity;

    SetPasswordMainListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
