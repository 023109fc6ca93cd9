/*
 * Click listener for a dialog button that simply dismisses the MaterialDialog given to its
 * constructor, leaving the fragment's state as it was.
 */
package b2b.wine9.com.wineb2b.view.cart;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class DismissClickListener implements View.OnClickListener {
    final CartFragment fragment;
    final MaterialDialog dialog;

    DismissClickListener(CartFragment fragment, MaterialDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
