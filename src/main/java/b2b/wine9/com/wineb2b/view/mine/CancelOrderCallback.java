/*
 * Handles a successful cancel request on the order detail page. It shows a toast, sets the
 * activity's held order to status 0 and posts a message that redraws the whole page from that
 * order.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * Description：取消订单回调类
 */
class CancelOrderCallback extends BaseCallback<Result> {
    final OrderDetailActivity activity;

    CancelOrderCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void success(Result data, Retrofit retrofit) {
        ToastUtil.show(activity.getString(R.string.cancel_order_success));
        // The status is changed before the message is posted, so bindOrder draws the order with
        // its new status.
        activity.order.setStatus(0);
        // MSG_ORDER_LOADED makes OrderDetailHandler run bindOrder on the main thread.
        activity.handler.sendEmptyMessage(OrderDetailActivity.MSG_ORDER_LOADED);
    }
}
