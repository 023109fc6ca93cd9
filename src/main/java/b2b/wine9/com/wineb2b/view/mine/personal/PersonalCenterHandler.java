package b2b.wine9.com.wineb2b.view.mine.personal;

import android.os.Handler;
import android.os.Message;

/**
 * PersonalCenterHandler
 */
class PersonalCenterHandler extends Handler {

    final PersonalCenterActivity activity;

    PersonalCenterHandler(PersonalCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only this code, sent by UserInfoCallback, is acted on; any other code is ignored.
        switch (msg.what) {
            case PersonalCenterActivity.userInfoMessage:
                activity.refreshUserInfo();
                break;
        }
    }
}
