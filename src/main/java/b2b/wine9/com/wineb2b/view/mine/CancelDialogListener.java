/*
 * Settings-screen dialog button listener whose only action is to dismiss the dialog it was clicked
 * in.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    CancelDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
