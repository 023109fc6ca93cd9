package b2b.wine9.com.wineb2b.view.home;

import com.afollestad.materialdialogs.n;

/**
 * Closes the product detail screen when the dialog's callback fires.
 */
class DialogFinishCallback extends n.b_2 {

    final ProductDetailActivity activity;

    DialogFinishCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(n materialDialog) {
        activity.finish();
    }
}
