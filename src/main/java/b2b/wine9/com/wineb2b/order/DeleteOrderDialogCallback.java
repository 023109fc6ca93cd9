/*
 * Button handler for the order-delete confirmation: the positive button sends the delete request
 * for the captured order, and the negative button only closes the dialog. Both call the base
 * handler first and then dismiss the dialog explicitly.
 */
package b2b.wine9.com.wineb2b.order;

import b2b.wine9.com.wineb2b.model.dao.Order;

import com.afollestad.materialdialogs.MaterialDialog;

class DeleteOrderDialogCallback extends MaterialDialog.ButtonCallback {

    final OrderAdapter owner;
    final Order order;

    DeleteOrderDialogCallback(OrderAdapter owner,Order order){
        this.owner=owner;
        this.order=order;
    }

    @Override
    public void onPositive(MaterialDialog materialDialog) {
        super.onPositive(materialDialog);
        owner.deleteOrder(order);
        materialDialog.dismiss();
    }

    @Override
    public void onNegative(MaterialDialog materialDialog) {
        super.onNegative(materialDialog);
        materialDialog.dismiss();
    }

}
