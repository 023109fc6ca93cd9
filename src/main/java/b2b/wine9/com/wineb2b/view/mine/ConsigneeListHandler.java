/*
 * Turns message 12121, posted by ConsigneeListCallback after a successful load, into a refreshList
 * call on the consignee list activity. Any other message falls to the default branch and is
 * ignored.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.os.Handler;
import android.os.Message;

class ConsigneeListHandler extends Handler {
    final ConsigneeListActivity activity;

    ConsigneeListHandler(ConsigneeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 12121:
                activity.refreshList();
                break;
            default:
                break;
        }
    }
}
