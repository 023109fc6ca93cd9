/*
 * Applies the radio choice from the split-checkout dialog. The chosen option's count label is
 * marked selected, and the fragment's globalPayment flag follows the choice.
 */
package b2b.wine9.com.wineb2b.view.cart;

import android.widget.RadioGroup;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;

class PaymentTypeListener implements RadioGroup.OnCheckedChangeListener {
    final CartFragment fragment;
    final TextView globalLabel;
    final TextView chinaLabel;

    PaymentTypeListener(CartFragment fragment, TextView globalLabel, TextView chinaLabel) {
        this.fragment = fragment;
        this.globalLabel = globalLabel;
        this.chinaLabel = chinaLabel;
    }

    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known buttons are handled; any other id leaves the labels and the flag
        // unchanged.
        switch (checkedId) {
            case R.id.rbtn_dialog_select_global:
                globalLabel.setSelected(true);
                chinaLabel.setSelected(false);
                // openPayment later passes this flag to PaymentActivity.
                fragment.globalPayment = true;
                break;
            case R.id.rbtn_dialog_select_china:
                chinaLabel.setSelected(true);
                globalLabel.setSelected(false);
                fragment.globalPayment = false;
                break;
        }
    }
}
