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
        // Only 3333 from SetPasswordCallback is handled; other codes are ignored.
        switch (msg.what) {
            case 3333:
                activity.finish();
                break;
        }
    }
}
