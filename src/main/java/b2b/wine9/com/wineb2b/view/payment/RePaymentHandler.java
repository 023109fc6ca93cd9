/*
 * Handles the Alipay result RePaymentAlipayThread sends as message code 1: it shows the message
 * and calls paySuccess on success. Other codes are ignored.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.os.Handler;
import android.os.Message;

import b2b.wine9.com.wineb2b.alipay.PayResult;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import java.lang.ref.WeakReference;

class RePaymentHandler extends Handler {

	final WeakReference<RePaymentActivity> activityRef;

	RePaymentHandler(RePaymentActivity activity) {
		this.activityRef = new WeakReference<RePaymentActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		RePaymentActivity activity = activityRef.get();
		// A result that arrives after the screen was left is dropped.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		switch (msg.what) {
			case 1 :
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.parse();

				// Every occurrence of the status text is removed from the message, and a message
				// left blank gives no toast.
				String message = payResult.message.replace(payResult.status, "");
				if (message.trim().length() > 0) {
					ToastUtil.show(message);
				}
				// 9000 means the payment succeeded
				if (ToastUtil.parseInt(payResult.status) == 9000) {
					// Failed or cancelled payments leave the screen open, so the user can pick a
					// method and try again.
					activity.paySuccess();
				}
				break;
		}
	}
}
