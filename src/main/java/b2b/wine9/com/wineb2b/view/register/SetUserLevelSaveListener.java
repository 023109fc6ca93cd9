/*
 * Dialog button that carries the level chosen on SetUserLevelActivity. It dismisses the dialog,
 * then asks the activity to send the set-level request for that level.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.DialogInterface;

class SetUserLevelSaveListener implements DialogInterface.OnClickListener {
    final SetUserLevelActivity activity;
    final int level;

    SetUserLevelSaveListener(SetUserLevelActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SetUserLevelActivity.requestSetLevel(activity, level);
    }
}
