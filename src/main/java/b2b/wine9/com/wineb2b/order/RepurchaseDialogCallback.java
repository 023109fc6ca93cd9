/*
 * Button handler for the buy-again prompt: the positive button closes the dialog and then sends
 * the buy-again request for the captured order, while the negative button only closes it.
 */
package b2b.wine9.com.wineb2b.order;

import b2b.wine9.com.wineb2b.model.dao.Order;

import com.afollestad.materialdialogs.MaterialDialog;

class RepurchaseDialogCallback extends MaterialDialog.ButtonCallback {

    final OrderAdapter owner;
    final Order order;

    RepurchaseDialogCallback(OrderAdapter owner,Order order){
        this.owner=owner;
        this.order=order;
    }

    @Override
    public void onPositive(MaterialDialog materialDialog) {
        super.onPositive(materialDialog);
        materialDialog.dismiss();
        owner.repurchase(order);

    }

    @Override
    public void onNegative(MaterialDialog materialDialog) {
        super.onNegative(materialDialog);
        materialDialog.dismiss();
    }

}
