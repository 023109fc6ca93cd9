package com.unionpay.mobile.android.device.callback;

import com.unionpay.mobile.android.device.ResultListener;

public interface CardReader {

	/**
	 * Implementations may start their device session here, so this call comes before start or
	 * transmit.
	 */
	public abstract void setResultListener(final ResultListener listener);
	
	/**
	 * The PIN is placed into the command sent to the device.
	 */
	public abstract void transmit(final String pin, final String tm);
	
	public abstract void start();
	
	public abstract void stop();
	
	public abstract String getName();
	
}
