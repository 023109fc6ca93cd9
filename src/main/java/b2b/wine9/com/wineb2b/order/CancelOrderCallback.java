/*
 * Applies a successful cancel reply. It shows a toast and sets the order's status to 0. If the row
 * is still bound to that order, it also switches the row to the same buttons and label that
 * getView shows for status 0.
 */
package b2b.wine9.com.wineb2b.order;

import android.view.View;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class CancelOrderCallback extends BaseCallback<Result> {

    final OrderAdapter owner;
    final Order order;
    final OrderAdapter.OrderViewHolder holder;

    CancelOrderCallback(OrderAdapter owner,Order order,OrderAdapter.OrderViewHolder holder){
        this.owner=owner;
        this.order=order;
        this.holder=holder;
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show(owner.activity.getString(R.string.cancel_order_success));
        // The model is updated before the holder check, so later binds show the cancelled state
        // even when the in-place update is skipped.
        order.setStatus(0);
        // A row recycled for another order before the response arrived is left alone; this order's
        // row shows the cancelled state when it is bound again.
        if (holder.order != order) {
            return;
        }
        holder.orderStatus.setText(owner.activity.getString(R.string.order_status_cancel));
        holder.deleteButton.setVisibility(View.VISIBLE);
        // New listeners carry this order and holder, matching the ones getView attaches for status
        // 0.
        holder.deleteButton.setOnClickListener(owner.new OrderActionListener(order, holder));
        holder.cancelAction.setVisibility(View.GONE);
        holder.payAction.setVisibility(View.GONE);
        holder.repayAction.setVisibility(View.VISIBLE);
        holder.repayAction.setOnClickListener(owner.new OrderActionListener(order, holder));
        holder.payedAction.setVisibility(View.GONE);
    }
}
