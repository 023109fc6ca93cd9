/*
 * The positive button of this exit dialog finishes AuthActivity; the other buttons are not
 * overridden and keep ButtonCallback's own behaviour.
 */
package b2b.wine9.com.wineb2b.view.register;

import com.afollestad.materialdialogs.MaterialDialog;

class AuthExitCallback extends MaterialDialog.ButtonCallback {

    final AuthActivity activity;

    AuthExitCallback(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        activity.finish();
    }
}
