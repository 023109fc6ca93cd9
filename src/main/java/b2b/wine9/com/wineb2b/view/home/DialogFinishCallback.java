/*
 * Closes ProductDetailActivity when the positive button of a MaterialDialog is pressed; no other
 * button is overridden here.
 */
package b2b.wine9.com.wineb2b.view.home;

import com.afollestad.materialdialogs.MaterialDialog;

class DialogFinishCallback extends MaterialDialog.ButtonCallback {

    final ProductDetailActivity activity;

    DialogFinishCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(MaterialDialog materialDialog) {
        activity.finish();
    }
}
