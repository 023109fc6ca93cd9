/*
 * Dialog button on SetUserLevelActivity that dismisses the dialog, opens MainActivity with an
 * explicit intent, and finishes the level screen so that back does not return to it.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.DialogInterface;
import android.content.Intent;

import b2b.wine9.com.wineb2b.view.main.MainActivity;

class SetUserLevelMainListener implements DialogInterface.OnClickListener {
    final SetUserLevelActivity activity;

    SetUserLevelMainListener(SetUserLevelActivity activity) {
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
