package com.lormeza;

import android.content.Context;

import java.util.HashMap;

/**
 * Singleton front end over a CardReaderSession; nearly every command checks the session state
 * before delegating.
 */
public final class LormeZaController {
	/**
	 * Swiper error code
	 */
	public static final int ERROR = -1;
	public static final int ERROR_FAIL_TO_START = -2;
	public static final int ERROR_FAIL_TO_GET_KSN = -3;
	public static final int ERROR_FAIL_TO_GET_FIRMWARE_VERSION = -4;
	public static final int ERROR_FAIL_TO_GET_BATTERY_VOLTAGE = -5;
	public static final int ERROR_INVALID_INPUT_DATA = -6;
	/**
	 * ERROR_INVALID_WORKING_KEYS shares the value of ERROR_INVALID_INPUT_DATA, so the two cannot be
	 * told apart by value.
	 */
	public static final int ERROR_INVALID_WORKING_KEYS = ERROR_INVALID_INPUT_DATA;
	public static final int ERROR_FAIL_TO_START_CARD_SWIPE = -7;
	/**
	 * ERROR_FAIL_TO_RECEIVE_WORKING_KEYS shares the value of ERROR_FAIL_TO_START_CARD_SWIPE.
	 */
	public static final int ERROR_FAIL_TO_RECEIVE_WORKING_KEYS = ERROR_FAIL_TO_START_CARD_SWIPE;
	public static final int ERROR_FAIL_TO_START_PIN_ENTRY = -8;
	public static final int ERROR_FAIL_TO_SET_MASTER_KEY = -9;
	public static final int ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE = -10;
	public static final int ERROR_FAIL_TO_ENCRYPT_DATA = -11;
	
	/**
	 * 定义当前类实体.
	 */
	private static LormeZaController mController;
	/**
	 * 
	 * Definition of the callback functions
	 *
	 */
	public interface ResponseListener {
		/**
		 * update the encrypted PIN block.
		 */
		public void onEncryptedPin(String EncryptedPinBlock);
		
		/**
		 * update encrypted data.
		 * @param EncryptedData The encrypted data
		 */
		public void onEncryptedData(String EncryptedData);
	}
	public interface DecodeListener {
		/**
		 * update data of transaction. 
		 * @param result The status of decode
		 */
		public void onDecodeResult(DecodeResult result);
		/**
		 * This will be called then the swipe is started.
		 */
		public void onSwipeStart();
		/**
		 * This will be called then the swipe is ended.
		 */
		public void onSwipeEnd();
		/**
		 * Notify when the transaction data are ready to use.
		 * @param caedData the transaction data
		 */
		public void onDataReady(HashMap<String, String> caedData);
	}
	public interface DataListener {
		/**
		 * update random number. 
		 * @param rn random number.
		 */
		public void onRandomNumber(String rn);
		/**
		 * Update the response from the card.
		 * @param responseMap Response map of APDU index and APDU response data.
		 */
		public void onApduResponse(HashMap<Integer, String> responseMap);
	}
	/**
	 * 
	 * Callback for hex response after send data to device 
	 *
	 */
	public interface TextDataListener {
		/**
		 * @param data hex data response from device
		 */
		public void onPinBlock(String data);
	}
	public interface TextResultListener {
		public void onResult(String first, String second, String third);
	}
	/**
	 * 
	 * Status of pin input
	 *
	 */
	public interface LormeZaEventListener {
	    /**
	     * Report on card inserted.
	     */
		public void onCardInserted();
		/**
		 * Report on card removed.
		 */
		public void onCardRemoved();
		/**
		 * Report on PIN input.
		 */
		public void onPinPrompt();
		/**
		 * Report on Pin entry ended.
		 */
		public void onPinEntered();
		/**
		 * Report on PIN canceled by user.
		 */
		public void onPinCancelled();
		/**
		 * Report on PIN input timeout.
		 */
		public void onPinTimeout();
		/**
		* Report on error.
		* @param errorState Error code
		* @param errorMessage Error description
		*/
		public void onError(int errorState, String errorMessage);
	}
	public interface KeyListener {
		public void onOpen();
		public void onKeyPressed(LormeZaKey key);
		public void onClose();
	}
	public interface RawDataListener {
		public void onRawData(byte[] data);
	}
	public interface StateChangeListener {
		public void onStateChanged(boolean status);
	}

	/**
	 * Combined callback type; nothing implements it, createInstance takes a
	 * LormeZaStateChangedListener.
	 */
	interface lormezaListener extends DecodeListener, LormeZaEventListener, DataListener, TextDataListener, ResponseListener {
		
	}
	/**
	 * The listener createInstance takes. The session calls most of these by name through
	 * reflection, so the names and parameter types are part of the contract.
	 */
	public interface LormeZaStateChangedListener {
		public void onWaitingForDevice();
		public void onNoDeviceDetected();
		public void onDevicePlugged();
		public void onDeviceUnplugged();
		public void onWaitingForCardSwipe();
		public void onWaitingForPinEntry();
		public void onCardSwipeDetected();
		public void onEPBDetected();
		public void onDecodeCompleted(HashMap<String, String> decodeData);
		public void onDecodeError(DecodeResult decodeResult);
		public void onGetKsnCompleted(String ksn);
		public void onPinEntryDetected(LormeZaKey key);
		public void onSetMasterKeyCompleted(boolean isSuccess);
		public void onApduResponseReceived(String response);
		public void onBatchApduResponseReceived(HashMap<Integer, String> responses);
		public void onExchangeDataReceived(byte[] data);
		public void onReturnPinPadMappingFromViPOS(String mapping);
		public void onReturnEPBFromViPOS(String epb);
		public void onEncryptDataCompleted(String ksn, String encWorkingKey, String encData);
		public void onInterrupted();
		public void onTimeout();
		public void onError(int errorState, String errorMessage);
	}

	public enum DecodeResult {
		DECODE_SUCCESS,
		DECODE_SWIPE_FAIL,
		DECODE_CRC_ERROR,
		DECODE_COMM_ERROR,
		DECODE_TRACK1_ERROR,
		DECODE_TRACK2_ERROR,
		DECODE_TRACK3_ERROR,
		DECODE_UNKNOWN_ERROR
	}
	/**
	 * 
	 * Definition of key's location.
	 *
	 */
	public enum KeyLocation {
		/**
		 * Location 1
		 */
		LOCATION_1,
		/**
		 * Location 2
		 */
		LOCATION_2,
		/**
		 * Location 3
		 */
		LOCATION_3,
		/**
		 * Location 4
		 */
		LOCATION_4,
		/**
		 * Location 5
		 */
		LOCATION_5,
		/**
		 * Location 6
		 */
		LOCATION_6,
		/**
		 * Location 7
		 */
		LOCATION_7,
		/**
		 * Location 8
		 */
		LOCATION_8,
		/**
		 * Location 9
		 */
		LOCATION_9,
		/**
		 * CLEAR button
		 */
		LOCATION_C,
		/**
		 * Location 0
		 */
		LOCATION_0,
		/**
		 * Enter button
		 */
		LOCATION_E
	}
	/**
	 * 
	 * Definition of input type.
	 * 
	 *
	 */
	public enum InputType {
		PIN_CODE,
		ZIP_CODE,
		OTP_CODE
	}
	/**
	 * 
	 * Definition of the buttons of card reader.
	 *
	 */
	public enum LormeZaKey {
		/**
		 * Key 0-9
		 */
		KEY_PIN,
		/**
		 * Back
		 */
		KEY_BACK,
		/**
		 * Key with cancel
		 */
		KEY_CANCEL,
		/**
		 * Key with clear
		 */
		KEY_CLEAR,
		/**
		 * Key with Enter
		 */
		KEY_ENTER,
		/**
		 * Key with Enter, without PIN
		 */
		KEY_ENTER_WITHOUT_PIN,
		/**
		 * Any other buttons
		 */
		KEY_UNKNOWN
	}
	public enum LormeZaState {
		STATE_IDLE,
		STATE_WAITING_FOR_DEVICE,
		STATE_RECORDING,
		STATE_DECODING,
	}
	
	private CardReaderSession mDriver;
	
	private LormeZaController(Context context, LormeZaStateChangedListener listener) {
		this.mDriver = new CardReaderSession(context, listener);
	}
	/**
	 * Never creates an instance; createInstance must have run first, and release clears the
	 * instance again.
	 */
	public static synchronized LormeZaController getInstance() {
		if (mController == null)
			throw new IllegalStateException("LormeZaController.createInstance() needs to be called before LormeZaController.getInstance()");
		return mController;
	}
	/**
	* This method is a MANDATORY call if card reader is needed.<br>
	* Create the card reader controller object with context and listener.<br>
	* Any previous instance is released.<br>
	* 
	* @param context the context of application be set on.
	* @param listener the listener indicates the status or data.
	* @return Controller instance
	* 
	*/
	public static synchronized LormeZaController createInstance(Context context, LormeZaStateChangedListener listener) {
		if (context == null) throw new IllegalArgumentException("Context is null");
		if (listener == null) throw new IllegalArgumentException("LormeZaStateChangedListener is null");
		// The previous controller is released before the new one is built, so only one session
		// exists at a time.
		if (mController != null) {
			mController.release();
			mController = null;
		}
		mController = new LormeZaController(context, listener);
		return mController;
	}
	
	/**
	 * Get current version of controller. 
	 * @return Version.
	 */
	public static String getVersion() {
		return "3.2.4";
	}
	/**
	 * Set the key mode.
	 * @param keyMode key mode, 0 or 1
	 * 
	 */
	public final void setKeyMode(int keyMode) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		// Only 0 and 1 are accepted.
		if (keyMode < 0 || keyMode > 1)
			throw new IllegalArgumentException("Invalid key");
		mDriver.setKey(keyMode);
	}
	/**
	* Load working keys.<br> 
	* Send a list of working key to the card reader.<br>
	* 
	* @param numOfKeys the number of key data.
	* @param encWorkingKeys Encrypted working key with master key data.
	* @param kcvOfWorkingKeys KCV of the key data.
	* 
	*/
	public final void loadWorkingKeys(int numOfKeys, String[] encWorkingKeys, String[] kcvOfWorkingKeys) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		// Zero keys is allowed and skips the array checks, so both arrays may then be null.
		if (numOfKeys < 0)
			throw new IllegalArgumentException("Number of working keys must be large then zero");
		else if (numOfKeys > 0) {
			if (encWorkingKeys == null || kcvOfWorkingKeys == null)
				throw new IllegalArgumentException("Missing working keys");
			// Both arrays must have exactly numOfKeys entries; the third comparison follows from
			// the first two.
			if (encWorkingKeys.length != numOfKeys || kcvOfWorkingKeys.length != numOfKeys
					|| encWorkingKeys.length != kcvOfWorkingKeys.length)
				throw new IllegalArgumentException("The length of working keys not match (numOfKeys=" + 
						numOfKeys + ", encWorkingKeys.length=" + encWorkingKeys.length + ", kcvOfWorkingKeys.length=" + kcvOfWorkingKeys.length + ")");
		}
		
		mDriver.enableSwipeWithKeys(numOfKeys, encWorkingKeys, kcvOfWorkingKeys);
	}
	/**
	* Send Pin key location.<br> 
	* This method is called when PIN input is expected.<br>
	* 
	* @param keyLocation Enumerator of KeyLocation.
	*/
	public final void sendPinKeyLocation(KeyLocation keyLocation) {
		// Unlike most commands this one requires the session to be running, not idle.
		if (mDriver.getState() == LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not running, still in IDLE state. Call startPINEntry() before sendPINKeyLocation()");
		
		mDriver.sendPinKeyLocation(keyLocation);
	}
	/**
	* Start pin entering.<br> 
	* This method need be called before expecting the PIN input.
	* @param pinEntryParams The input type for entering.
	*/
	public final void startPinEntry(InputType pinEntryParams) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		mDriver.pinEntryByCommand(pinEntryParams);
	}
	/**
	* Set random number.<br> 
	* Send random number to card reader. A random number should be a multiple of 8 bytes and max length of 64 bytes.
	* @param randomNumber Random Number
	*/
	public final void setRandomNumber(String randomNumber) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (randomNumber == null || randomNumber.length() == 0)
			throw new IllegalArgumentException("Random number is null");
		// Length is in hex characters, so two characters make one byte; 128 characters (64 bytes)
		// is the largest accepted.
		if (randomNumber.length()/2 > 64)
			throw new IllegalArgumentException("The length must be less then 64 bytes");
		// Byte count must be a multiple of 8, so valid lengths are 16, 32, ... 128 characters; an
		// odd length is truncated by the division.
		if ((randomNumber.length()/2) % 8 != 0)
			throw new IllegalArgumentException("Random number is not a multiple of 8");
		mDriver.enableSwipeWithRandom(randomNumber);
	}
	/**
	 * This API is used to load the master key
	 * @param masterKey master key in HEX format
	 * @param keyLength Lengh of master key in number of bytes. For example "8" means 8 bytes
	 */
	public final void setMasterKey(String masterKey, int keyLength) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (masterKey == null || masterKey.length() == 0)
			throw new IllegalArgumentException("Master key cannot be null");
		// Two hex characters per byte, so keyLength 16 needs 32 characters.
		if (masterKey.length() != (keyLength << 1))
			throw new IllegalArgumentException("The key length is not equal to " + keyLength + "bytes");
		mDriver.setMasterKey(masterKey, keyLength);
	}
	/**
	* Starts listening for swipers with amount and keys for encryption.<br> 
	* 
	* @param amount Amount of current transaction
	* @param numOfKeys Number of keys
	* @param keySize Size of key in number of bytes. For example "8" means 8 bytes
	* @param encWorkingKeys List of encrypted working keys
	* @param kcvOfWorkingKeys List of KCV of working keys
	*/
	public final void startPayment(String amount, int numOfKeys, int keySize, String[] encWorkingKeys, String[] kcvOfWorkingKeys) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (amount == null || amount.length() == 0)
			throw new IllegalArgumentException("Invalid amount");
		try {
			// Amount must parse as a number above 0 and at most 999999.99; any parse failure is
			// rethrown as IllegalArgumentException.
			double amnt = Double.parseDouble(amount);
			if (amnt <=0 || amnt > 999999.99)
				throw new IllegalArgumentException("Invalid amount");
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("Invalid amount");
		}
		// With zero or negative numOfKeys the key arrays are not checked at all.
		if (numOfKeys > 0) {
			if (encWorkingKeys == null || kcvOfWorkingKeys == null)
				throw new IllegalArgumentException("Missing working keys");
			if (encWorkingKeys.length != numOfKeys || kcvOfWorkingKeys.length != numOfKeys
					|| encWorkingKeys.length != kcvOfWorkingKeys.length)
				throw new IllegalArgumentException("The length of working keys not match (numOfKeys=" + 
						numOfKeys + ", encWorkingKeys.length=" + encWorkingKeys.length + ", kcvOfWorkingKeys.length=" + kcvOfWorkingKeys.length + ")");
			for(String workingKey : encWorkingKeys) {
				// Each key must match keySize and be 16, 32 or 48 hex characters, i.e. 8, 16 or 24
				// bytes.
				if (workingKey.length() != (keySize << 1))
					throw new IllegalArgumentException("The key length is not equal to " + keySize + "bytes");
				if (workingKey.length() != 16 && workingKey.length() != 16*2 && workingKey.length() != 16*3)
					throw new IllegalArgumentException("The key length should be 8 bytes, 16 bytes or 24 bytes");
			}
		}
		mDriver.enableSwipeWithKeysAndAmount(amount, numOfKeys, keySize, encWorkingKeys, kcvOfWorkingKeys);
	}
	/**
	 * Send the random number followed by the data, both given in hex, as one block.
	 * @param randomNumber Random number in hex
	 * @param data Data in hex
	 */
	public final void setRandomNumberWithData(String randomNumber, String data) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (randomNumber == null || randomNumber.length() == 0)
			throw new IllegalArgumentException("Random number is null");
		if (data == null || data.length() == 0)
			throw new IllegalArgumentException("Data is null");
		// The random number comes first and the data follows; the joined bytes go out through the
		// same call as setRandomNumber, but without its length limits.
		byte[] randomBytes = HexUtil.hexToBytes(randomNumber);
		byte[] dataBytes = HexUtil.hexToBytes(data);
		byte[] combined = new byte[randomBytes.length + dataBytes.length];
		System.arraycopy(randomBytes, 0, combined, 0, randomBytes.length);
		System.arraycopy(dataBytes, 0, combined, randomBytes.length, dataBytes.length);
		mDriver.enableSwipeWithRandom(HexUtil.bytesToHex(combined));
	}
	/**
	* Enables or disables monitoring.<br> 
	* 
	*/
	public final void setSwipeEnabled(boolean enabled) {
		mDriver.setMonitoring(enabled);
	}

	/**
	 * Requests the KSN from the driver without returning it.
	 */
	public final void requestKsn() {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		// The returned value is discarded; getKsn makes the same call with true and returns the
		// result.
		mDriver.getKsn(false);
	}

	/**
	 * Send hex data to the device.
	 * @param hexCommand hex data with an even number of characters
	 */
	public final void sendHexCommand(String hexCommand) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (hexCommand == null || hexCommand.length() == 0)
			throw new IllegalArgumentException("Invalid input");
		if (hexCommand.length() % 2 != 0)
			throw new IllegalArgumentException("Invalid input length");
		mDriver.exchangeApdu(hexCommand);
	}

	/**
	 * API function to send a PIN block.
	 * @param pin PIN in hex.
	 * @param randomNumber Random number in hex.
	 */
	public final void sendPinBlock(String pin, String randomNumber) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (pin == null || pin.length() == 0)
			throw new IllegalArgumentException("PIN cannot be null");
		if (pin.length() % 2 != 0)
			throw new IllegalArgumentException("Invalid PIN length");
		if (randomNumber == null || randomNumber.length() == 0)
			throw new IllegalArgumentException("Random number cannot be null");
		if (randomNumber.length() % 2 != 0)
			throw new IllegalArgumentException("Invalid random number length");
		
		mDriver.exchangeData(pin, randomNumber);
	}
	
	/**
	 * API function to return the KSN
	 * @return Return the KSN in hexadecimal format.
	 */
	public final String getKsn() {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		return mDriver.getKsn(true);
	}
	
	/**
	* Set session key or encrypted with master key.<br>
	* A data block to encrypt with session key.<br>
	* The data length must be a multiple of 8 bytes and at most 64 bytes.<br>
	* @param data data in hex
	*/
	public final void setSessionKey(String data) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (data == null || data.length() == 0)
			throw new IllegalArgumentException("Data cannot be null");
		// Same limits as setRandomNumber: at most 64 bytes and a multiple of 8 bytes.
		if ((data.length() / 2) > 64)
			throw new IllegalArgumentException("The data length should be less than 64 bytes");
		
		if (((data.length() / 2) % 8) != 0)
			throw new IllegalArgumentException("The data length should be multiple of 8");
	
		mDriver.encryptExternalData(data);
	}
	/**
	* Reset Swiper.<br>
	*
	*/
	public final void reset() {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		mDriver.enableSwipe();
	}
	/**
	* Send hex data.<br>
	* @param hexString hex data with an even number of characters
	*/
	public final void sendRawHex(String hexString) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (hexString == null || hexString.length() == 0)
			throw new IllegalArgumentException("Data cannot be null");
		if ((hexString.length() % 2) != 0)
			throw new IllegalArgumentException("The data length should be multiple of 2");
		mDriver.sendData(hexString);
	}
	/**
	 * This method will be called to stop PIN keys input activity.
	*/
	public final void cancelPinEntry() {
		// Like sendPinKeyLocation, this needs the PIN entry that startPinEntry began to be running.
		if (mDriver.getState() == LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not running, still in IDLE state. Call startPINEntry() before cancelPinEntry()");
		// Passing null to pinEntryByCommand is how entry is cancelled.
		mDriver.pinEntryByCommand(null);
	}
	/**
	 * Sends a status query to the device.
	*/
	public final void startDecoding() {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		mDriver.sendStatusQuery();
	}
	/**
	 * This method will be called to stop the running operation.
	*/
	public final void stopOperation() {
		// Only valid while an operation is running.
		if (mDriver.getState() == LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not running, still in IDLE state");
		mDriver.stop();
	}
	/**
	 * Releases the driver and clears the controller instance.
	 */
	public final void release() {

		// Safe to call twice, because the driver is cleared after release; after this, methods
		// that use mDriver throw NullPointerException.
		if (mDriver != null) {
			mDriver.release();
			mDriver = null;
		}
		// Clears the shared instance only when this controller is still the current one, so an
		// old controller's release leaves a newer one in place.
		if (mController == this)
			mController = null;
	}

	/**
	 * 
	 * This method will be called to get status of current operation of headset.
	 * 
	 * @return The state of device, such as idle or running.
	 */
	public final LormeZaState getState() {
		return this.mDriver.getState();
	}
	/**
	 * check if the headset is plugged or unplugged;
	 * 
	 * @return Boolean value, ture or false.
	 */
	public final boolean isDeviceConnected() {

		return this.mDriver.isHeadsetConnected();
	}
	/**
	 * @return the status of device, idle or running.
	 */
	public final boolean isBusy() {
		return this.mDriver.isMonitoring();
	}
	/**
	 * @return result of the product id check
	 */
	public final boolean isDataReady()  {
		
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");

		return mDriver.checkProductId();
	}
	/**
	 * @return Firmware version, from the device information.
	 */
	public final String getFirmwareVersion() {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		return mDriver.getFirmwareVersion();
	}
	/**
	 * @return Battery voltage.
	 */
	public final String getBatteryVoltage() {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		return mDriver.getBatteryVoltage();
	}
	
	public final void setApduCommands(HashMap<Integer,String[]> commands) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		if (commands == null || commands.size() == 0)
			throw new IllegalArgumentException("Invalid input: commands is empty");
		// Each entry needs exactly three non-empty strings; the second must be 14 characters long
		// and the third must have an even length.
		Object[] keys = commands.keySet().toArray();
		String[] cmds;
		for(Object key : keys) {
			cmds = commands.get(key);
			if (cmds == null || cmds.length != 3)
				throw new IllegalArgumentException("Invalid input: missing APDU commands");
			for(String cmd : cmds) {
				if (cmd == null || cmd.length() == 0)
					throw new IllegalArgumentException("Invalid input: missing APDU commands");
			}
			if (cmds[1].length() != 14)
				throw new IllegalArgumentException("Invalid input: " + cmds[1]);
			if (cmds[2].length() % 2 != 0)
				throw new IllegalArgumentException("Invalid input: " + cmds[2]);
		}
		
		mDriver.batchExchangeApdu(commands);
	}
	
	public final void sendData(byte[] data) {
		if (mDriver.getState() != LormeZaState.STATE_IDLE)
			throw new IllegalStateException("LormeZaController is not in IDLE state");
		// An empty array is rejected as well as null.
		if (data == null || data.length == 0)
			throw new IllegalArgumentException("Data cannot be null");
		
		mDriver.exchangeRaw(data);
	}
}
