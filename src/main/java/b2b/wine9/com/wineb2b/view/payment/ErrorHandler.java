/*
 * Handles the Alipay result that ErrorPayThread sends as message code 0, shows the server message,
 * and on success opens the success screen and closes PaymentErrorActivity.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.os.Handler;
import android.os.Message;

import b2b.wine9.com.wineb2b.alipay.PayResult;
import b2b.wine9.com.wineb2b.util.ToastUtil;

class ErrorHandler extends Handler {

	final PaymentErrorActivity activity;

	ErrorHandler(PaymentErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
			case 0 :
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.parse();

				// The toast drops every occurrence of the status text from the message, and a
				// blank message shows no toast.
				if (payResult.message.trim().length() > 0) {
					ToastUtil.show(payResult.message.replace(payResult.status, ""));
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
