/*
 * Handles the delete-order confirm dialog on the order detail screen. The negative button calls
 * deleteOrder on the activity and then dismisses the dialog.
 */
package b2b.wine9.com.wineb2b.view.mine;

import com.afollestad.materialdialogs.MaterialDialog;

class OrderDetailDialogCallback extends MaterialDialog.ButtonCallback{

    final OrderDetailActivity activity;

    OrderDetailDialogCallback(OrderDetailActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        activity.deleteOrder();
        dialog.dismiss();
    }
}
