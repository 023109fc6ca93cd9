/*
 * Handles the buy-again confirm dialog on the order detail screen. The positive button dismisses
 * the dialog and then calls buyAgain on the activity. The negative button only dismisses it.
 */
package b2b.wine9.com.wineb2b.view.mine;

import com.afollestad.materialdialogs.MaterialDialog;

class BuyAgainDialogCallback extends MaterialDialog.ButtonCallback {
    final OrderDetailActivity activity;

    BuyAgainDialogCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        dialog.dismiss();
        activity.buyAgain();
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        dialog.dismiss();
    }
}
