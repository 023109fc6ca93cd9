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
        // MSG_ORDER_LOADED rebuilds the whole page from the order; MSG_ORDER_CANCELLED only switches
        // buttons and status text to the cancelled state.
        switch (msg.what) {
            case OrderDetailActivity.MSG_ORDER_LOADED:
                activity.bindOrder();
                break;
            case OrderDetailActivity.MSG_ORDER_CANCELLED:
                activity.payButton.setVisibility(View.GONE);
                activity.cancelButton.setVisibility(View.GONE);
                activity.deleteButton.setVisibility(View.VISIBLE);
                activity.statusView.setText("已取消");
                break;
        }
    }
}
