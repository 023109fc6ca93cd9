/*
 * Receives a named reader's raw result; DeviceManager implements it.
 */
package com.unionpay.mobile.android.device;

public interface ResultListener {
	public void onResult(String readerName, String data);
}
