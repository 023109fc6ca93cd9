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
            case 3333:
                // The phone text is read when the message arrives, so edits made after the request
                // are the ones used.
                SetPasswordActivity.start(activity,
                        activity.phoneEdit.getText().toString(),
                        activity.isInvite,
                        activity.inviteCode);
                break;
            case 444:
                activity.showRegisteredDialog();
                break;
        }
    }
}
