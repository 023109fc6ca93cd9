package b2b.wine9.com.wineb2b.order;

import b2b.wine9.com.wineb2b.model.dao.Order;

import com.afollestad.materialdialogs.n;

/**
 * Callback for the cancel dialog, whose buttons are swapped so that the positive button declines.
 */
class CancelDialogCallback extends n.b_2 {

    final OrderAdapter owner;
    final Order order;
    final OrderAdapter.OrderViewHolder holder;

    CancelDialogCallback(OrderAdapter owner,Order order,OrderAdapter.OrderViewHolder holder){
        this.owner=owner;
        this.order=order;
        this.holder=holder;
    }

    /**
     * Positive button, "do not": closes the dialog without cancelling the order.
     */
    @Override
    public void a(n materialDialog) {
        materialDialog.dismiss();
    }

    // The negative button ("go on") confirms the cancellation
    @Override
    public void b(n materialDialog) {
        owner.cancelOrder2(order, holder);
        materialDialog.dismiss();

    }
}
