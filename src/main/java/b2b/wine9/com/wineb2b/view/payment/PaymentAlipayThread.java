/*
 * Runs an Alipay payment for PaymentActivity on a worker thread, because the pay call blocks, and
 * posts the raw result string to payHandler under message code 1.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class PaymentAlipayThread extends Thread {

	final PaymentActivity activity;
	final String payInfo;

	PaymentAlipayThread(PaymentActivity activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		PayTask alipay = new PayTask(activity);
		String result = alipay.pay(payInfo);

		Message msg = Message.obtain();
		msg.obj = result;
		msg.what = 1;

		activity.payHandler.sendMessage(msg);
	}
}
