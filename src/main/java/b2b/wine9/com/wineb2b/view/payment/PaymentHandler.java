/*
 * Turns the Alipay result posted by PaymentAlipayThread under message code 1 into a success or
 * failure call on PaymentActivity. It holds the activity weakly, so results arriving after the
 * activity is collected are dropped.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.os.Handler;
import android.os.Message;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.alipay.PayResult;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import java.lang.ref.WeakReference;

public class PaymentHandler extends Handler {

	private WeakReference<PaymentActivity> activityRef;

	public PaymentHandler(PaymentActivity activity) {
		activityRef = new WeakReference<PaymentActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {

		PaymentActivity activity = activityRef.get();

		if (activity != null) {

			switch (msg.what) {
				case 1:
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.parse();

					// The status text is removed from the message before it is shown, and a message
					// left blank shows nothing.
					String message = payResult.message.replace(payResult.status, "");
					if (message.trim().length() > 0) {
						ToastUtil.show(message);
					}
					// Any status other than success calls onPayFailed, so every result ends in one
					// of the two activity callbacks.
					if (Integer.parseInt(payResult.status) == 9000) {
						activity.onPaySuccess(activity.getString(R.string.payment_success_hint));
					} else {
						activity.onPayFailed();
					}
					break;
			}
		}
	}
}
