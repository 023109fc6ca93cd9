/*
 * Dialog click listener for BindPhoneActivity that only dismisses the dialog; the activity
 * reference it stores is never read.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.DialogInterface;

class BindPhoneDismissListener implements DialogInterface.OnClickListener {
    final BindPhoneActivity activity;

    BindPhoneDismissListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
