/*
 * Applies a time chosen from a list popup to PaymentActivity by closing the popup, storing the
 * item as baseTime, then refreshing and saving it.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class PaymentItemClickListener implements AdapterView.OnItemClickListener {

	final PaymentActivity activity;
	final List<String> list;

	PaymentItemClickListener(PaymentActivity activity, List<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.timePopup.dismiss();
		activity.timePopup.setFocusable(false);
		// baseTime is set before refreshBaseTime and saveBaseTime, so both use the new value.
		activity.baseTime = list.get(position);
		activity.refreshBaseTime();
		activity.saveBaseTime();
	}
}
