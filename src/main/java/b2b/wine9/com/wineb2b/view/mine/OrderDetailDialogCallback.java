package b2b.wine9.com.wineb2b.view.mine;

import com.afollestad.materialdialogs.n;

/**
 * Only this button handler is overridden: it deletes the order, then closes the dialog.
 */
class OrderDetailDialogCallback extends n.b_2{

    final OrderDetailActivity activity;

    OrderDetailDialogCallback(OrderDetailActivity activity) {
        this.activity=activity;
    }

    @Override
    public void b(n dialog) {
        super.b(dialog);
        activity.deleteOrder3();
        dialog.dismiss();
    }
}
