package b2b.wine9.com.wineb2b.order;

import b2b.wine9.com.wineb2b.model.dao.Order;

import com.afollestad.materialdialogs.n;

/**
 * Callback for the buy again confirmation dialog.
 */
class RepurchaseDialogCallback extends n.b_2 {

    final OrderAdapter owner;
    final Order order;

    RepurchaseDialogCallback(OrderAdapter owner,Order order){
        this.owner=owner;
        this.order=order;
    }

    /**
     * Positive button: closes the dialog, then sends the buy again request.
     */
    @Override
    public void a(n materialDialog) {
        super.a(materialDialog);
        materialDialog.dismiss();
        owner.repurchase(order);

    }

    @Override
    public void b(n materialDialog) {
        super.b(materialDialog);
        materialDialog.dismiss();
    }

}
