/*
 * Receives the message that FeedbackCallback posts through activity.handler after a successful
 * send. Any other message code falls to the default branch and is ignored.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.os.Handler;
import android.os.Message;

import b2b.wine9.com.wineb2b.util.ToastUtil;

/**
 * On MSG_FEEDBACK_SENT, shows a thanks toast and closes the feedback screen.
 */
class FeedbackHandler extends Handler {
    final FeedbackActivity activity;

    FeedbackHandler(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case FeedbackActivity.MSG_FEEDBACK_SENT:
                ToastUtil.show("吐槽成功");
                // Finishing here means the screen closes only after the server accepted the
                // feedback.
                activity.finish();
                break;
            default:
                break;
        }
    }
}
