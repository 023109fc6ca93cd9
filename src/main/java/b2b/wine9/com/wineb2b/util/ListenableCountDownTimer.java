/*
 * Adapts Android's CountDownTimer so tick and finish callbacks go to a TickListener supplied at
 * construction. With no listener, the timer still runs but its callbacks do nothing. The timer is
 * started with CountDownTimer's start().
 */
package b2b.wine9.com.wineb2b.util;

import android.os.CountDownTimer;

public class ListenableCountDownTimer extends CountDownTimer {

	/**
	 * Set only by the three-argument constructor and never changed afterwards.
	 */
	private TickListener listener;
	
	public ListenableCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public ListenableCountDownTimer(long millisInFuture, long countDownInterval, TickListener listener) {
		this(millisInFuture, countDownInterval);
		this.listener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// A null check is needed because the two-argument constructor leaves listener null.
		if(listener != null) {
			listener.onTick(millisUntilFinished);
		}
	}

	@Override
	public void onFinish() {
		if(listener != null) {
			listener.onFinish();
		}
	}

	public interface TickListener {
		public void onTick(long millisUntilFinished);
		public void onFinish();
	}
}
