/*
 * Receives the order detail reply for OrderDetailActivity. A 200 status with results stores the
 * first order on the activity and posts MSG_ORDER_LOADED. A missing body, another status or a
 * network failure shows a toast. Every path ends by hiding the loading indicator.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Description：获取订单回调类
 */
class OrderDetailCallback implements Callback<Result<Order>> {
    final OrderDetailActivity activity;

    OrderDetailCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable throwable) {
        ToastUtil.show(activity.getString(R.string.error_msg));
        activity.hideLoading();
    }

    @Override
    public void onResponse(Response<Result<Order>> response, Retrofit retrofit) {
        Result<Order> result = response.body();
        if (result == null) {
            // An HTTP error status leaves no body to read.
            ToastUtil.show(activity.getString(R.string.error_msg));
        } else if (result.getStatus() == 200) {
            // A 200 reply with an empty list changes nothing on the page and shows no toast.
            if (result.getResult().size() > 0) {
                activity.order = result.getResult().get(0);
                // The order is stored before the message is posted, so the handler draws the new
                // one.
                activity.handler.sendEmptyMessage(OrderDetailActivity.MSG_ORDER_LOADED);
            }
        } else {
            ToastUtil.show(result.getStatusMsg());
        }
        activity.hideLoading();
    }
}
