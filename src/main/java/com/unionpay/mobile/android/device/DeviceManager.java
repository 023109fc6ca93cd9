/*
 * Keeps one process-wide registry of card readers, keyed by name, and relays their results to a
 * single ReaderCallback. setCallback stores the callback and makes this manager the result
 * listener of every reader already added, so readers must be added first. onResult then records
 * which reader answered and keeps its data without the last four characters, then signals onReady.
 * sendCommand and startReader act only on that last-answering reader, so they do nothing until a
 * result has arrived. release stops every reader and clears the registry, current reader and
 * callback.
 */
package com.unionpay.mobile.android.device;

import com.unionpay.mobile.android.device.callback.CardReader;
import com.unionpay.mobile.android.device.callback.ReaderCallback;
import com.unionpay.mobile.android.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class DeviceManager implements ResultListener {

	/**
	 * Created lazily by getInstance on first use.
	 */
	private static DeviceManager instance = null;
	
	private ReaderCallback callback;
	private HashMap<String, CardReader> readers = null;
	/**
	 * Name of the reader that last delivered a result; used as the key into readers.
	 */
	private String currentReader = null;
	
	private String trimmedValue = null;
	
	private DeviceManager() {
		this.readers = new HashMap<String, CardReader>();
	}
	
	public static final DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		
		return instance;
	}

	public final void setCallback(final ReaderCallback cb) {
		this.callback = cb;
		
		if (this.readers != null) {
			Iterator<Entry<String, CardReader>> it = this.readers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, CardReader> pairs = it.next();
				CardReader reader = pairs.getValue();
				// For SwiperReader this call also opens a device session and requests its KSN, so
				// each setCallback does that for each registered reader.
				reader.setResultListener(this);
			}
		}
	}
	
	public final void addReader(final CardReader reader) {
		// Null readers are ignored, and a second reader with an already registered name is
		// dropped; the first one stays.
		if ((null != reader) && (!readers.containsKey(reader.getName()))) {
			readers.put(reader.getName(), reader);
		}
	}
	
	@Override
	public final void onResult(final String reader, final String result) {
		
		this.currentReader = reader;
		
		// drop the trailing 4-character status word; a result without data leaves no value, not
		// that of an earlier result
		this.trimmedValue = null;
		// For example, "ABCD9000" (8 characters) leaves "ABCD"; a result of four characters or
		// fewer leaves null.
		if ((result != null) && (result.length() > 4)) {
			this.trimmedValue = result.substring(0, result.length() - 4);
		}
		
		if (this.callback != null) {
			this.callback.onReady();
		}
	}
	
	/**
	 * The prefId and key go to PreferenceUtils.decPrefData, and its result is passed to the reader
	 * as the pin argument.
	 */
	public final void sendCommand(final String prefId, final String tm, String key) {
		if ((currentReader != null) && (currentReader.length() > 0)) {
			// The prefId and key are decoded through PreferenceUtils first; the reader is looked
			// up by the name recorded in onResult.
			readers.get(currentReader).transmit(PreferenceUtils.decPrefData(prefId, key), tm);
		}
	}
	
	public final String getTrimmedValue() {
		return this.trimmedValue;
	}

	public final void startReader() {
		if ((currentReader != null) && (currentReader.length() > 0)) {
			readers.get(currentReader).start();
		}
	}
	
	public final void release() {
		if (this.readers != null) {
			Iterator<Entry<String, CardReader>> itReaders = this.readers.entrySet().iterator();
			while (itReaders.hasNext()) {
				Map.Entry<String, CardReader> pairs = itReaders.next();
				CardReader reader = pairs.getValue();
				reader.stop();
			}
		}
		
		// Clearing also resets currentReader, so later sendCommand and startReader calls do
		// nothing until a new result arrives.
		this.readers.clear();
		this.currentReader = null;
		this.callback = null;
	}
}
