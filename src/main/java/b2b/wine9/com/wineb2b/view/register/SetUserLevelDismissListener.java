/*
 * Dialog click listener for SetUserLevelActivity that only dismisses the dialog; the activity
 * reference it stores is never read.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.DialogInterface;

class SetUserLevelDismissListener implements DialogInterface.OnClickListener {
    final SetUserLevelActivity activity;

    SetUserLevelDismissListener(SetUserLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
