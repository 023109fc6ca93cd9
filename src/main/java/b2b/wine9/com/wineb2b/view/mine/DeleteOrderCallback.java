/*
 * Handles a successful delete request on the order detail page: after a toast it sets the held
 * order to status 50 and closes the page.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * Description：删除订单回调类
 */
class DeleteOrderCallback extends BaseCallback<Result> {
    final OrderDetailActivity activity;

    DeleteOrderCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void success(Result data, Retrofit retrofit) {
        ToastUtil.show(activity.getString(R.string.delete_order_success));
        activity.order.setStatus(50);
        // Unlike a cancel, no redraw message is posted; the page simply ends.
        activity.finish();
    }
}
