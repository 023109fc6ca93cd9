/*
 * Adds delivery of key-value data, numeric status changes and error codes to ReaderCallback.
 */
package com.unionpay.mobile.android.device.callback;

import java.util.HashMap;

public interface ReaderDataCallback extends ReaderCallback {

	public void onDataReceived(final HashMap<String, String> data);
	public void onStatusChanged(final int status);
	public void onErrorCode(final int code);
}
