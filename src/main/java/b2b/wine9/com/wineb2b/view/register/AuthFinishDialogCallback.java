/*
 * The positive button of the finishing dialog closes AuthActivity and posts an AfterAuthEvent on
 * the default EventBus for its subscribers, then dismisses the dialog.
 */
package b2b.wine9.com.wineb2b.view.register;

import com.afollestad.materialdialogs.MaterialDialog;

import b2b.wine9.com.wineb2b.model.event.AfterAuthEvent;
import de.greenrobot.event.EventBus;

class AuthFinishDialogCallback extends MaterialDialog.ButtonCallback {
    final AuthActivity activity;

    AuthFinishDialogCallback(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(MaterialDialog materialDialog) {
        // finish() only schedules the close, so the event post and the dismiss on the next lines
        // still run.
        activity.finish();
        EventBus.getDefault().post(new AfterAuthEvent());
        materialDialog.dismiss();
    }
}
