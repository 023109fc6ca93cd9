package b2b.wine9.com.wineb2b.view.register;

import android.os.Handler;
import android.os.Message;

/**
 * Message codes: 2222 means the code was sent, 3333 means the code was verified.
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
            case 2222:
                activity.startTimer();
                break;
            // code verified
            case 3333:
                // Both the phone and the code are passed on, so the reset screen can prove that
                // verification happened.
                ReSetPasswordActivity.start(activity,
                        activity.phoneEdit.getText().toString(),
                        activity.codeEdit.getText().toString());
                activity.finish();
                break;
        }
    }
}
