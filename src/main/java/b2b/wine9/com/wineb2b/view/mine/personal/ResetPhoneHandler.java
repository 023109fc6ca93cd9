package b2b.wine9.com.wineb2b.view.mine.personal;

import android.os.Handler;
import android.os.Message;

/**
 * ResetPhoneHandler
 */
class ResetPhoneHandler extends Handler {

    final ResetUserPhoneActivity activity;

    ResetPhoneHandler(ResetUserPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 2222 comes from SendCodeCallback and 3333 from ModifyPhoneCallback; the codes must stay
        // in sync with them.
        switch (msg.what) {
            case 2222:
                activity.startTimer();
                break;
            case 3333:
                activity.finish();
                break;
        }
    }
}
