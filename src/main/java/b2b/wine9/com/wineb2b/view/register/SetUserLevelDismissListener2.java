package b2b.wine9.com.wineb2b.view.register;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else.
 */
class SetUserLevelDismissListener2 implements DialogInterface.OnClickListener {
    final SetUserLevelActivity activity;

    SetUserLevelDismissListener2(SetUserLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
