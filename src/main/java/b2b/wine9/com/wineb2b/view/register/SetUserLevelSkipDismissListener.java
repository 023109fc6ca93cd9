/*
 * Dialog click listener for the skip dialog on SetUserLevelActivity that only dismisses it; the
 * stored activity is never read.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.DialogInterface;

class SetUserLevelSkipDismissListener implements DialogInterface.OnClickListener {
    final SetUserLevelActivity activity;

    SetUserLevelSkipDismissListener(SetUserLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
