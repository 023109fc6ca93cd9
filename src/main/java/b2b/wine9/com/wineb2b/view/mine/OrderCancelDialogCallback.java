package b2b.wine9.com.wineb2b.view.mine;

import com.afollestad.materialdialogs.n;

/**
 * Confirming the dialog closes it and runs buyAgain; the other button only closes it.
 */
class OrderCancelDialogCallback extends n.b_2 {
    final OrderDetailActivity activity;

    OrderCancelDialogCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(n dialog) {
        super.a(dialog);
        dialog.dismiss();
        activity.buyAgain();
    }

    @Override
    public void b(n dialog) {
        super.b(dialog);
        dialog.dismiss();
    }
}
