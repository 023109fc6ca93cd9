/*
 * Turns messages posted by the phone-reset callbacks into actions on ResetUserPhoneActivity: a
 * sent code starts the activity's timer, and a completed binding finishes the activity. Any other
 * message code is ignored.
 */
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
        // The first code comes from SendCodeCallback and the second from ModifyPhoneCallback.
        switch (msg.what) {
            case ResetUserPhoneActivity.codeSentMessage:
                activity.startTimer();
                break;
            case ResetUserPhoneActivity.bindDoneMessage:
                activity.finish();
                break;
        }
    }
}
