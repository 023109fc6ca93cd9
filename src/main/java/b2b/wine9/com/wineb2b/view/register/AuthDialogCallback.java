/*
 * Button handler for a MaterialDialog shown on AuthActivity. The negative button closes the
 * dialog, posts an AfterAuthEvent on the default EventBus and finishes the activity, while the
 * positive button only closes the dialog and leaves the user on the screen.
 */
package b2b.wine9.com.wineb2b.view.register;

import com.afollestad.materialdialogs.MaterialDialog;

import b2b.wine9.com.wineb2b.model.event.AfterAuthEvent;
import de.greenrobot.event.EventBus;

class AuthDialogCallback extends MaterialDialog.ButtonCallback {

    final AuthActivity activity;

    AuthDialogCallback(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
        EventBus.getDefault().post(new AfterAuthEvent());
        activity.finish();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
