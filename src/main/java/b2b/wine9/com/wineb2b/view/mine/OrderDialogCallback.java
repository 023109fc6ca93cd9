package b2b.wine9.com.wineb2b.view.mine;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Handles the cancel-confirm dialog: the positive button closes it, the negative one cancels.
 */
class OrderDialogCallback extends MaterialDialog.ButtonCallback {
    final OrderDetailActivity activity;

    OrderDialogCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        dialog.dismiss();
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        // The cancel request is started before the dialog closes; the dialog closes either way.
        activity.cancelOrder();
        dialog.dismiss();
    }
}
