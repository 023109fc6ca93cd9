package b2b.wine9.com.wineb2b.view.mine.personal;

import android.os.Handler;
import android.os.Message;

/**
 * SetPasswordHandler
 */
class SetPasswordHandler extends Handler {

    final SetNewPwdActivity activity;

    SetPasswordHandler(SetNewPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only the code from SetPasswordCallback is handled; other codes are ignored.
        switch (msg.what) {
            case SetNewPwdActivity.finishMessageWhat:
                activity.finish();
                break;
        }
    }
}
