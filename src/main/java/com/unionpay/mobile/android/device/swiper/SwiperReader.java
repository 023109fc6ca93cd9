/*
 * Adapts a LormeZaController swipe device to the CardReader interface under the name "colorful".
 * setResultListener begins a session: it starts a call-state service, registers a receiver for
 * incoming-call broadcasts, creates the controller with an inner adapter for its events, and
 * requests the KSN. It must therefore run before start, transmit or stop, which all use the
 * controller. start and transmit issue swipe and APDU batch requests only while the controller is
 * idle. Device events return through the adapter to the ReaderDataCallback, while the first single
 * APDU response goes to the ResultListener. stop releases the controller, stops the service and
 * unregisters the receiver.
 */
package com.unionpay.mobile.android.device.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lormeza.LormeZaController;
import com.unionpay.mobile.android.device.BaseReader;
import com.unionpay.mobile.android.device.ResultListener;
import com.unionpay.mobile.android.device.callback.CardReader;
import com.unionpay.mobile.android.device.callback.ReaderDataCallback;
import com.unionpay.mobile.android.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class SwiperReader extends BaseReader implements CardReader {
	
	/**
	 * Step marker: 1 once the KSN is requested, 2 after start, 4 after transmit, and back to 0
	 * after a failure.
	 */
	private int state = 0;
	/**
	 * Set in setResultListener and cleared after the first APDU response, so later responses are
	 * not relayed.
	 */
	private ResultListener resultListener;
	
	/**
	 * Cleared by stop; every adapter method checks it for null, so events after stop are dropped.
	 */
	private ReaderDataCallback callback;
	private LormeZaController swiper;
	private CallReceiver callReceiver;
	private LormeZaController.LormeZaStateChangedListener swiper_cb;
	
	private Context context = null;

	/**
	 * Time of the latest start as 14 digits (yyyyMMddHHmmss); empty until start runs, and attached
	 * as "tm" to decoded and batch data.
	 */
	private String timestamp = "";
	
	/**
	 * Only stores the context and callback; no device work happens until setResultListener.
	 */
	public SwiperReader(Context ctx, ReaderDataCallback listener) {
		this.context = ctx;
		this.callback = listener;
	}
	
	/**
	 * 获取设备KSN
	 * */
	private boolean requestKsn() {
		// Returns true even when the controller is busy and no command is sent; it returns false
		// only when the controller throws IllegalStateException, which is also reported through
		// onFailure.
		boolean ret = true;

		state = 1;
		try {
			if (swiper.getState() == LormeZaController.LormeZaState.STATE_IDLE) {
				swiper.sendHexCommand("00B082000A");
			}
		} catch (IllegalStateException ex) {
			state = 0;
			ret = false;
			if (callback != null) {
				callback.onFailure();
			}
		}

		return ret;
	}
	
	/**
	 * 启动刷卡处理
	 * */
	@Override
	public final void start() {
		// Begins a swipe only when the controller is idle; otherwise it stops the running
		// operation and begins nothing in this call.
		state = 2;
		
		// The same timestamp feeds the random number below and the "tm" value added to results, so
		// results carry the time of the start that produced them.
		timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		
		try {
			if (swiper.getState() == LormeZaController.LormeZaState.STATE_IDLE) {
				
				// The 14-digit timestamp followed by "80" gives a 16-character value.
				swiper.setRandomNumber(timestamp + "80");
			} else {
				swiper.stopOperation();
			}
		} catch (IllegalStateException ex) {
			// Integer.MAX_VALUE is the code this class reports when it has no error code from the
			// device.
			state = 0;
			AppLog.info("swiper", "IllegalStateException: " + ex.getMessage());
			if (callback != null) {
				callback.onErrorCode(Integer.MAX_VALUE);
			}
		}
	}
	
	@Override
	public final void setResultListener(ResultListener listener) {

		// Each call starts the service and creates a fresh controller, which replaces the field
		// set by any earlier call.
		this.resultListener = listener;
		// setPackage limits the service intent to a component inside this app.
		this.context.startService(new Intent("com.bbpos.lormeza.ui.CALL_STATE").setPackage(this.context.getPackageName()));

		// The null check registers the receiver only once, even across repeated calls.
		if (callReceiver == null) {
			callReceiver = new CallReceiver();
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.bbpos.lormeza.INCOMING_CALL");
	        this.context.registerReceiver(callReceiver, intentFilter);
		}
		
    	this.swiper_cb = new SwiperCallbackAdapter();
    	
    	// The adapter passed here receives all device events for this controller.
    	this.swiper = LormeZaController.createInstance(this.context, this.swiper_cb);
    	this.swiper.setSwipeEnabled(true);
    	
    	// The boolean result is not checked here; a failure has already been reported through
    	// onFailure.
    	requestKsn();
	}
	
	@Override
	public final void transmit(final String pin, final String tm) {
		state = 4;
		
		try {
			// When the device is busy, the command is not sent and an error is reported.
			if (swiper.getState() == LormeZaController.LormeZaState.STATE_IDLE) {
				// The key is the batch entry number, which comes back as the key "2" in
				// onBatchApduResponseReceived.
				HashMap<Integer, String[]> apduCmdList = new HashMap<Integer, String[]>();
				// Batch entry 2 holds "14", the given tm, and a command made of a fixed
				// prefix, the PIN and "FFFFFFFF".
				apduCmdList.put(2, new String[] {"14", tm, "80FA00000806" + pin + "FFFFFFFF"});
				swiper.setApduCommands(apduCmdList);
			} else {
				state = 0;
				if (callback != null) {
					callback.onErrorCode(Integer.MAX_VALUE);
				}
			}
		} catch (IllegalStateException ex) {
			state = 0;
			AppLog.info("swiper", "IllegalStateException: " + ex.getMessage());
			if (callback != null) {
				callback.onErrorCode(Integer.MAX_VALUE);
			}
		}
	}
	
	@Override
	public final void stop() {
		
		// The callback is cleared first, so events raised while the operation stops and the
		// controller releases are not forwarded.
		this.callback = null;
		
		try {
			// Only a running operation can be stopped; the release follows either way
			if (swiper.getState() != LormeZaController.LormeZaState.STATE_IDLE) {
				swiper.stopOperation();
			}
			// An IllegalStateException from the controller is swallowed so the service stop and
			// receiver unregistration below still run.
			swiper.release();
		} catch(IllegalStateException ex) {
			//nothing
		}
		
		this.context.stopService(new Intent("com.bbpos.lormeza.ui.CALL_STATE").setPackage(this.context.getPackageName()));
		
	    if (this.callReceiver != null) {
	    	try {
				this.context.unregisterReceiver(this.callReceiver);
				// The field is cleared only after a successful unregister; if it throws
				// IllegalArgumentException, the field keeps its value.
				this.callReceiver = null;
			} catch(IllegalArgumentException ex) {
				AppLog.error("uppay", " IllegalArgumentException catched!!!");
			}
	    }
	}
	
	/**
	 * On an incoming-call broadcast, stops any running controller operation; it does not itself
	 * notify the callback.
	 */
	private final class CallReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bbpos.lormeza.INCOMING_CALL")) {
				AppLog.info("swiper", "onReceive +++");
				try {
					if (swiper.getState() != LormeZaController.LormeZaState.STATE_IDLE) {
						swiper.stopOperation();
					}
				} catch (IllegalStateException ex) {
					AppLog.info("swiper", "IllegalStateException ex");
				}
				AppLog.info("swiper", "onReceive ---");
			}
		}
	}
	
	/**
	 * Translates controller events to the callback. Status 0 means waiting for the device, 1
	 * waiting for a swipe and 2 swipe detected. Interruption, no device and unplugging all map to
	 * onFailure, and a timeout maps to onErrorCode(0).
	 */
	private final class SwiperCallbackAdapter implements LormeZaController.LormeZaStateChangedListener {
		
		@Override
		public final void onWaitingForCardSwipe() {
			AppLog.debug("swiper", "onWaitingForCardSwipe +++");
			if (callback != null) {
				callback.onStatusChanged(1);
			}
			AppLog.debug("swiper", "onWaitingForCardSwipe ---");
		}

		@Override
		public final void onCardSwipeDetected() {
			AppLog.debug("swiper", "onCardSwipeDetected +++");
			if (callback != null) {
				callback.onStatusChanged(2);
			}
			AppLog.debug("swiper", "onCardSwipeDetected ---");
		}
		
		@Override
		public final void onInterrupted() {
			AppLog.debug("swiper", "onInterrupted +++");
			if (callback != null) {
				callback.onFailure();
			}
			AppLog.debug("swiper", "onInterrupted ---");
		}
		
		@Override
		public final void onNoDeviceDetected() {
			AppLog.debug("swiper", "onNoDeviceDetected +++");
			if (callback != null) {
				callback.onFailure();
			}
			AppLog.debug("swiper", "onNoDeviceDetected ---");
		}

		@Override
		public final void onTimeout() {
			AppLog.debug("swiper", "onTimeout +++");
			if (callback != null) {
				callback.onErrorCode(0);
			}
			AppLog.debug("swiper", "onTimeout ---");
		}

		@Override
		public final void onWaitingForDevice() {
			AppLog.debug("swiper", "onWaitingForDevice +++");
			if (callback != null) {
				callback.onStatusChanged(0);
			}
			AppLog.debug("swiper", "onWaitingForDevice ---");
		}
		
		@Override
		public final void onDevicePlugged() {
			AppLog.debug("swiper", "onDevicePlugged +++");
			if (callback != null) {
				callback.onPlugged();
			}
			AppLog.debug("swiper", "onDevicePlugged ---");
		}
		
		@Override
		public final void onDeviceUnplugged() {
			AppLog.debug("swiper", "onDeviceUnplugged +++");
			if (callback != null) {
				callback.onFailure();
			}
			AppLog.debug("swiper", "onDeviceUnplugged ---");
		}
		
		@Override
		public final void onError(final int errorCode, final String errorMessage) {
			AppLog.debug("swiper", "onError +++");
			
			String errorName;
			switch (errorCode) {
				// The name is used only in the log line; the callback receives the raw code.
				case LormeZaController.ERROR: errorName = "ERROR"; break;
				case LormeZaController.ERROR_FAIL_TO_START: errorName = "ERROR_FAIL_TO_START"; break;
				case LormeZaController.ERROR_FAIL_TO_GET_KSN: errorName = "ERROR_FAIL_TO_GET_KSN"; break;
				case LormeZaController.ERROR_FAIL_TO_GET_FIRMWARE_VERSION: errorName = "ERROR_FAIL_TO_GET_FIRMWARE_VERSION"; break;
				case LormeZaController.ERROR_FAIL_TO_GET_BATTERY_VOLTAGE: errorName = "ERROR_FAIL_TO_GET_BATTERY_VOLTAGE"; break;
				case LormeZaController.ERROR_INVALID_INPUT_DATA: errorName = "ERROR_INVALID_INPUT_DATA"; break;
				case LormeZaController.ERROR_FAIL_TO_START_CARD_SWIPE: errorName = "ERROR_FAIL_TO_START_CARD_SWIPE"; break;
				case LormeZaController.ERROR_FAIL_TO_START_PIN_ENTRY: errorName = "ERROR_FAIL_TO_START_PIN_ENTRY"; break;
				case LormeZaController.ERROR_FAIL_TO_SET_MASTER_KEY: errorName = "ERROR_FAIL_TO_SET_MASTER_KEY"; break;
				case LormeZaController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE: errorName = "ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE"; break;
				default: errorName = "ERROR_CODE: " + errorCode; break;
			}
			AppLog.error("swiper", "[ errorCode=" + errorCode + ", errorMsg=" + errorName + "]");
			
			if (callback != null) {
				callback.onErrorCode(errorCode);
			}
			
			AppLog.debug("swiper", "onError ---");
		}
		
		@Override
		public final void onDecodeError(final LormeZaController.DecodeResult decodeResult) {
			AppLog.debug("swiper", "onDecodeError +++");
			
			if (callback != null) {
				// A decode error reports the same catch-all code as local failures, not a device
				// code.
				callback.onErrorCode(Integer.MAX_VALUE);
			}
			
			AppLog.debug("swiper", "onDecodeError ---");
		}

		@Override
		public final void onDecodeCompleted(final HashMap<String, String> data) {
			
			AppLog.debug("swiper", "onDecodeCompleted +++");
			
			if (callback != null) {
				// "tm" is written into the controller's own map before forwarding and overrides
				// any "tm" key already there.
				data.put("tm", timestamp);
				
				Iterator<Entry<String, String>> itData = data.entrySet().iterator();
				while (itData.hasNext()) {
					Map.Entry<String, String> pairs = itData.next();
					// Only keys are logged, never the decoded values.
					AppLog.debug("swiper", "" + pairs.getKey());
				}
				
				callback.onDataReceived(data);
			}
			
			AppLog.debug("swiper", "onDecodeCompleted ---");
		}

		@Override
		public final void onBatchApduResponseReceived(final HashMap<Integer, String> data) {
			AppLog.debug("swiper", "onBatchApduResponseReceived +++");

			if (callback != null) {
				HashMap<String, String> resultData = new HashMap<String, String>();
				
				for (Entry<Integer, String> entry : data.entrySet()) {
				    // For example, {2 → response} becomes {"2" → response, "tm" → start
				    // timestamp}.
				    resultData.put(entry.getKey().toString(), entry.getValue());
				}
				
				resultData.put("tm", timestamp);
				callback.onDataReceived(resultData);
			}
			
			AppLog.debug("swiper", "onBatchApduResponseReceived ---");
		}

		@Override
		public final void onApduResponseReceived(final String response) {
			
			AppLog.debug("swiper", "onApduResponseReceived +++");
			
			// the response is delivered only once
			if (resultListener != null) {
				// The name "colorful" matches getName, so DeviceManager can find this reader in
				// its map when it later sends a command.
				resultListener.onResult("colorful", response);
				resultListener = null;
			}
			
			AppLog.debug("swiper", "onApduResponseReceived ---");
		}

		@Override
		public final void onReturnPinPadMappingFromViPOS(final String mapping) {
			AppLog.debug("swiper", "onReturnPinPadMappingFromViPOS +++");
			
			if (callback != null) {
				HashMap<String, String> data = new HashMap<String, String>();
				// These single-entry maps carry no "tm", unlike decoded and batch data.
				data.put("mapping", mapping);
				callback.onDataReceived(data);
			}
			
			AppLog.debug("swiper", "onReturnPinPadMappingFromViPOS ---");
		}

		@Override
		public final void onGetKsnCompleted(final String ksn) {
			AppLog.debug("swiper", "onGetKsnCompleted +++");
			// The KSN is only logged here and is not stored or forwarded.
			AppLog.debug("swiper", "onGetKsnCompleted ---");
		}

		@Override
		public final void onReturnEPBFromViPOS(final String epb) {
			AppLog.debug("swiper", "onReturnEPBFromViPOS +++");
			if (callback != null) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("epb", epb);
				callback.onDataReceived(data);
			}
			AppLog.debug("swiper", "onReturnEPBFromViPOS ---");
		}

		// The PIN pad, master key, exchange and encryption notices are not used by this reader

		@Override
		public final void onWaitingForPinEntry() {
		}

		@Override
		public final void onEPBDetected() {
		}

		@Override
		public final void onPinEntryDetected(final LormeZaController.LormeZaKey key) {
		}

		@Override
		public final void onSetMasterKeyCompleted(final boolean isSuccess) {
		}

		@Override
		public final void onExchangeDataReceived(final byte[] data) {
		}

		@Override
		public final void onEncryptDataCompleted(final String ksn, final String encWorkingKey, final String encData) {
		}

	}
	
	@Override
	public final String getName() {
		// This must stay equal to the name passed to onResult in onApduResponseReceived, since
		// DeviceManager uses the two as the same key.
		return "colorful";
	}
}
