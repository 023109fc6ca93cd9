/*
 * Button handler for the order-cancel dialog: the positive button only closes the dialog, and the
 * negative button sends the cancel request for the captured order.
 */
package b2b.wine9.com.wineb2b.order;

import b2b.wine9.com.wineb2b.model.dao.Order;

import com.afollestad.materialdialogs.MaterialDialog;

class CancelDialogCallback extends MaterialDialog.ButtonCallback {

    final OrderAdapter owner;
    final Order order;
    final OrderAdapter.OrderViewHolder holder;

    CancelDialogCallback(OrderAdapter owner,Order order,OrderAdapter.OrderViewHolder holder){
        this.owner=owner;
        this.order=order;
        this.holder=holder;
    }

    @Override
    public void onPositive(MaterialDialog materialDialog) {
        materialDialog.dismiss();
    }

    // The negative button ("go on") confirms the cancellation
    @Override
    public void onNegative(MaterialDialog materialDialog) {
        // The holder is passed on so the reply can restyle the row in place.
        owner.cancelOrder(order, holder);
        materialDialog.dismiss();

    }
}
