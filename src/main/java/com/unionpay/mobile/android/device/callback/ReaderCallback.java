/*
 * Notifications a reader sends on failure, device plug-in and readiness.
 */
package com.unionpay.mobile.android.device.callback;

public interface ReaderCallback {

	public abstract void onFailure();
	public abstract void onPlugged();
	public abstract void onReady();
	
}
