package b2b.wine9.com.wineb2b.view.register;

import android.os.Handler;
import android.os.Message;

import b2b.wine9.com.wineb2b.model.dao.User;

/**
 * Runs on the thread whose looper it was built on, so the screen start below happens there.
 */
class SetUserLevelHandler extends Handler {
    final SetUserLevelActivity activity;

    SetUserLevelHandler(SetUserLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // sent once the chosen level has been saved
            case SetUserLevelActivity.MSG_LEVEL_SAVED:
                // Opens the auth screen for a big buyer; no other message code does anything here.
                AuthActivity.start(activity, User.BIG_BUSINESS);
                break;
        }
    }
}
