package b2b.wine9.com.wineb2b.view.register;

import android.os.Handler;
import android.os.Message;

/**
 * 2222 starts the code countdown; 3333 fetches the verify status for the stored user.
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
            case 2222:
                activity.startTimer();
                break;
            // user created
            case 3333:
                // activity.user must already be set by LoginUserCallback, or this throws.
                SetPasswordActivity.requestUserInfo(activity, "" + activity.user.getUser_id());
                break;
        }
    }
}
