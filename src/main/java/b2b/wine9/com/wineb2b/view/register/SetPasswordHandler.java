package b2b.wine9.com.wineb2b.view.register;

import android.os.Handler;
import android.os.Message;

/**
 * MSG_CODE_SENT starts the code countdown; MSG_USER_CREATED fetches the verify status for the stored user.
 */
class SetPasswordHandler extends Handler {
    final SetPasswordActivity activity;

    SetPasswordHandler(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // code sent
            case SetPasswordActivity.MSG_CODE_SENT:
                activity.startTimer();
                break;
            // user created
            case SetPasswordActivity.MSG_USER_CREATED:
                // activity.user must already be set by LoginUserCallback, or this throws.
                SetPasswordActivity.requestUserInfo(activity, "" + activity.user.getUser_id());
                break;
        }
    }
}
