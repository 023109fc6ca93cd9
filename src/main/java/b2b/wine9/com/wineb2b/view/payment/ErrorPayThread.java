/*
 * Runs an Alipay payment for PaymentErrorActivity off the main thread and posts the result string
 * to its handler under message code 0.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class ErrorPayThread  extends Thread {

	final PaymentErrorActivity activity;
	final String payInfo;

	ErrorPayThread(PaymentErrorActivity activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		PayTask alipay = new PayTask(activity);
		String result = alipay.pay(payInfo);

		Message msg = Message.obtain();
		msg.obj = result;
		msg.what = 0;

		activity.handler.sendMessage(msg);
	}
}
