package b2b.wine9.com.wineb2b.view.mine;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Description：刷新页面处理类
 */
class OrderDetailHandler extends Handler {
    final OrderDetailActivity activity;

    OrderDetailHandler(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1111 rebuilds the whole page from the order; 2222 only switches buttons and status text
        // to the cancelled state.
        switch (msg.what) {
            case 1111:
                activity.bindOrder();
                break;
            case 2222:
                activity.payButton.setVisibility(View.GONE);
                activity.cancelButton.setVisibility(View.GONE);
                activity.deleteButton.setVisibility(View.VISIBLE);
                activity.statusView.setText("已取消");
                break;
        }
    }
}
