/*
 * Handles the Alipay result that ErrorPayThread sends as message code 0, shows the server message,
 * and on success opens the success screen and closes PaymentErrorActivity.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.os.Handler;
import android.os.Message;

import b2b.wine9.com.wineb2b.alipay.PayResult;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import java.lang.ref.WeakReference;

class ErrorHandler extends Handler {

	final WeakReference<PaymentErrorActivity> activityRef;

	ErrorHandler(PaymentErrorActivity activity) {
		this.activityRef = new WeakReference<PaymentErrorActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		PaymentErrorActivity activity = activityRef.get();
		// A result that arrives after the screen was left is dropped.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		switch (msg.what) {
			case 0 :
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.parse();

				// The toast drops every occurrence of the status text from the message, and a
				// message left blank shows no toast.
				String message = payResult.message.replace(payResult.status, "");
				if (message.trim().length() > 0) {
					ToastUtil.show(message);
				}

				// 9000 means the payment succeeded
				if (ToastUtil.parseInt(payResult.status) == 9000) {
					// The success screen is opened before finish, so closing this activity does
					// not leave the user without a screen.
					activity.navigateToSuccess();
					activity.finish();
				}
				break;
		}
	}
}
