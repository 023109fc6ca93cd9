/*
 * Acts on the messages that SendCodeCallback and VerifyCodeCallback post for
 * ForgetPasswordActivity. A sent code starts the activity's timer. A verified code opens
 * ReSetPasswordActivity with the typed phone and code, then closes the forgot-password screen.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.os.Handler;
import android.os.Message;

/**
 * Message codes: the code was sent, or the code was verified.
 */
class ForgetPasswordHandler extends Handler {
    final ForgetPasswordActivity activity;

    ForgetPasswordHandler(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // code sent
            case ForgetPasswordActivity.MSG_CODE_SENT:
                activity.startTimer();
                break;
            // code verified
            case ForgetPasswordActivity.MSG_CODE_VERIFIED:
                ReSetPasswordActivity.start(activity,
                        activity.phoneEdit.getText().toString(),
                        activity.codeEdit.getText().toString());
                // Finishing removes this screen from the back stack, so leaving the reset screen
                // does not lead back to it.
                activity.finish();
                break;
        }
    }
}
