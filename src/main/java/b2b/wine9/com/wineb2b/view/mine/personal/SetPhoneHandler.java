/*
 * Dispatches the two message codes of SetUserPhoneActivity. After a code is sent, the user is
 * reloaded, which may close the screen for login, and the countdown starts. After the code is
 * accepted, the flow moves on to ResetUserPhoneActivity.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import android.os.Handler;
import android.os.Message;

/**
 * SetPhoneHandler
 */
class SetPhoneHandler extends Handler {

    final SetUserPhoneActivity activity;

    SetPhoneHandler(SetUserPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SetUserPhoneActivity.sendCodeMessage:
                activity.loadUser();
                activity.startCountdown();
                break;
            case SetUserPhoneActivity.finishMessage:
                activity.goToResetPhone();
                break;
        }
    }
}
