/*
 * Applies a successful order-deletion reply by showing a toast, removing the captured order from
 * the adapter's shared list and redrawing the rows. Removing by object rather than by position
 * stays correct if rows shifted while the request was pending.
 */
package b2b.wine9.com.wineb2b.order;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class DeleteOrderCallback extends BaseCallback<Result> {

    final OrderAdapter owner;
    final Order order;

    DeleteOrderCallback(OrderAdapter owner,Order order){
        this.owner=owner;
        this.order=order;
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show(owner.activity.getString(R.string.delete_order_success));
        owner.orders.remove(order);
        owner.notifyDataSetChanged();
    }
}
