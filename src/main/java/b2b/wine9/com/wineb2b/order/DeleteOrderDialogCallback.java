package b2b.wine9.com.wineb2b.order;

import b2b.wine9.com.wineb2b.model.dao.Order;

import com.afollestad.materialdialogs.n;

/**
 * Callback for the order delete confirmation dialog.
 */
class DeleteOrderDialogCallback extends n.b_2 {

    final OrderAdapter owner;
    final Order order;

    DeleteOrderDialogCallback(OrderAdapter owner,Order order){
        this.owner=owner;
        this.order=order;
    }

    /**
     * Positive button: sends the delete request, then closes the dialog.
     */
    @Override
    public void a(n materialDialog) {
        super.a(materialDialog);
        owner.deleteOrder2(order);
        materialDialog.dismiss();
    }

    @Override
    public void b(n materialDialog) {
        super.b(materialDialog);
        materialDialog.dismiss();
    }

}
