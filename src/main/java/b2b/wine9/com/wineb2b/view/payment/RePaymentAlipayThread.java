/*
 * Runs the blocking Alipay pay call for RePaymentActivity on a worker thread and hands the result
 * string to its paymentHandler as message code 1.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class RePaymentAlipayThread extends Thread {

	final RePaymentActivity activity;
	final String payInfo;

	RePaymentAlipayThread(RePaymentActivity activity, String payInfo) {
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

		activity.paymentHandler.sendMessage(msg);
	}
}
