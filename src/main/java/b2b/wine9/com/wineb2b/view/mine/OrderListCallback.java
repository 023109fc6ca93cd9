/*
 * Applies one page of the order-list reply to OrderListFragment. When the reply holds orders, it
 * hides the empty prompt, records the total count, and either appends the page or replaces the
 * list. An empty reply shows the prompt instead. Every response, and every failure while the
 * fragment is resumed, posts MSG_REFRESH to the fragment's handler.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.view.View;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.OrderList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Description：获取订单列表回调类
 */
class OrderListCallback implements Callback<Result<OrderList>> {
    final OrderListFragment fragment;
    /**
     * True for a pull-up page load, false for a fresh load of page 1.
     */
    final boolean append;

    OrderListCallback(OrderListFragment fragment, boolean append) {
        this.fragment = fragment;
        this.append = append;
    }


    @Override
    public void onResponse(Response<Result<OrderList>> response, Retrofit retrofit) {
        Result<OrderList> result = response.body();
        if (result == null) {
            // An HTTP error status leaves no body to read.
            ToastUtil.show(fragment.getString(R.string.error_msg));
        } else if (result.getStatus() == 200) {
            // Both the outer result list and the order list inside its first entry must be
            // non-empty to count as data.
            if (result.getResult().size() > 0 && result.getResult().get(0).getOrderList().size() > 0) {
                fragment.promptLayout.setVisibility(View.GONE);
                fragment.totalCount = result.getResult().get(0).getTotal_count();
                if (append) {
                    // Appending grows the same list object the adapter was built on.
                    fragment.orders.addAll(result.getResult().get(0).getOrderList());
                } else {
                    // A fresh load swaps in the reply's own list object.
                    fragment.orders = result.getResult().get(0).getOrderList();
                }
            } else {
                // Orders and totalCount held from earlier stay untouched; only the prompt appears.
                fragment.promptLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtil.show(result.getStatusMsg());
        }
        // Posted on every response path, error toasts included.
        fragment.handler.sendEmptyMessage(OrderListFragment.MSG_REFRESH);
    }

    @Override
    public void onFailure(Throwable throwable) {
        // A request cancelled as the page was left fails too; it touches the page no more.
        if (!fragment.isResumed()) {
            return;
        }
        fragment.handler.sendEmptyMessage(OrderListFragment.MSG_REFRESH);
        ToastUtil.show(fragment.getString(R.string.error_msg));
    }
}
