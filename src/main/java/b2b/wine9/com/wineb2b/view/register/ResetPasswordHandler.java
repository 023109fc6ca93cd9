package b2b.wine9.com.wineb2b.view.register;

import android.os.Handler;
import android.os.Message;

import b2b.wine9.com.wineb2b.view.main.LoginActivity;

/**
 * Only MSG_PASSWORD_RESET is handled: the user is sent to login and the reset screen is closed.
 */
class ResetPasswordHandler extends Handler {
    final ReSetPasswordActivity activity;

    ResetPasswordHandler(ReSetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // password was reset
            case ReSetPasswordActivity.MSG_PASSWORD_RESET:
                LoginActivity.start(activity);
                activity.finish();
                break;
        }
    }
}
