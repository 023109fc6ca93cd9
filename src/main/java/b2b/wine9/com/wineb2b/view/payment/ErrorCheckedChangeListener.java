/*
 * Keeps PaymentErrorActivity's paymentCode in step with the checked radio button through a static
 * map from view id to code.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.widget.RadioGroup;

class ErrorCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

	final PaymentErrorActivity activity;

	ErrorCheckedChangeListener(PaymentErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id missing from the map sets paymentCode to null.
		activity.paymentCode = PaymentErrorActivity.VIEW_ID_TO_PAYMENT_CODE.get(checkedId);
	}
}
