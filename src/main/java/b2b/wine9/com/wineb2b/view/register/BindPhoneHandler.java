/*
 * Runs on BindPhoneActivity's handler and acts on the result posted by BindPhoneCallback. A free
 * number opens SetPasswordActivity with the typed phone, the invite flag and the invite code, and
 * a registered number shows the activity's registered dialog.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.os.Handler;
import android.os.Message;

class BindPhoneHandler extends Handler {

    final BindPhoneActivity activity;

    BindPhoneHandler(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case BindPhoneActivity.MSG_PHONE_FREE:
                // The phone is read from the edit text when the message is handled, so it is the
                // text in the field at that moment that gets passed on.
                SetPasswordActivity.start(activity,
                        activity.phoneEdit.getText().toString(),
                        activity.isInvite,
                        activity.inviteCode);
                break;
            case BindPhoneActivity.MSG_PHONE_REGISTERED:
                activity.showRegisteredDialog();
                break;
        }
    }
}
