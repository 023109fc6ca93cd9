/*
 * Drives a card reader attached through the headset jack, turning each request into a ReaderTask
 * and delivering the outcome to a LormeZaStateChangedListener. Asynchronous entry points act only
 * while the session is IDLE: they post a waiting notice, check for a plugged headset with a
 * microphone, build a ReaderTask and pass it to runCommand. runCommand runs KSN-by-command,
 * device-info and battery requests on the calling thread; any other command runs on a worker
 * thread. The task reports progress through EventHandler on the main looper, which resets state
 * and calls the listener, often by reflection. HeadsetReceiver watches plug and noisy-audio
 * broadcasts, stops the worker when the reader goes away, and reports plug changes only while
 * monitoring is on.
 */
package com.lormeza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

final class CardReaderSession
{
   /**
    * The mode constants are compared against deviceMode through isDeviceMode, and several commands
    * change their code or timeout by mode.
    */
   static int firstMode = 1;
   static int secondMode = 2;
   static int thirdMode = 3;
   static int fourthMode = 4;
   private static int fifthMode = 5;
   // Modes that stretch the swipe or listen windows (ReaderTask)
   static int longSwipeMode = 6;
   static int longListenMode = 7;
   static int doubleListenMode = 8;
   /**
    * Starts at 0, which matches none of the mode constants, so while it holds 0 every isDeviceMode
    * check fails: pollTimeout becomes 17, enableSwipe uses ENABLE_SWIPE_WITH_WK, getKsn(false)
    * uses GET_KSN_BY_COMMAND, and checkProductId expects id 0.
    */
   private static int deviceMode = 0;

   /**
    * Null while no receiver is registered; registerHeadsetReceiver tests it to avoid a second
    * registration, and release unregisters it and sets it back to null.
    */
   private CardReaderSession.HeadsetReceiver headsetReceiver;
   private Context context;
   /**
    * Bound to the main looper; each ReaderTask gets it to send status messages, and the notifier
    * runnables are posted to it, so listener calls run on the main thread.
    */
   private CardReaderSession.EventHandler handler;
   /**
    * The task most recently passed to runCommand; stopWorker interrupts it, and PIN commands sent
    * while recording are forwarded to it.
    */
   private ReaderTask currentTask;
   private Thread workerThread;
   private static final double pollTimeout;
   /**
    * Last plug state seen by HeadsetReceiver; the receiver acts only when a broadcast differs from
    * it.
    */
   private boolean lastHeadsetState;

   /**
    * Gates the plugged and unplugged notifications; the worker is stopped on unplug whether or not
    * this is set.
    */
   private boolean monitoring;

   // Recording timeout used by most commands, chosen by the device mode
   static {
      pollTimeout = isDeviceMode(fourthMode)?30:(isDeviceMode(thirdMode)?15:17);
   }

   /**
    * Set by an AUDIO_BECOMING_NOISY broadcast and cleared by the next HEADSET_PLUG broadcast;
    * while it is set, isHeadsetConnected reports false without reading the plug state.
    */
   private boolean audioNoisy = false;

   private boolean suspended;
   private boolean cancelled;
   private int pendingCode = -1;
   private boolean unusedFlag = false;
   /**
    * The listener that receives every result; most direct calls check it for null first.
    */
   LormeZaController.LormeZaStateChangedListener callback;
   /**
    * Set by getKsn; when true, runCommand reads the KSN on the calling thread and EventHandler
    * suppresses onGetKsnCompleted, because the value is returned directly.
    */
   private boolean ksnMode = false;
   /**
    * Moves IDLE to WAITING_FOR_DEVICE to RECORDING and back to IDLE; command methods write it on
    * the caller's thread, and EventHandler writes it on the main thread.
    */
   private LormeZaController.LormeZaState state;
   private static int unusedCounter = 0;

   /**
    * Registers the headset receiver at once, so plug changes are tracked from construction until
    * release unregisters it.
    */
   public CardReaderSession(Context context, LormeZaController.LormeZaStateChangedListener listener) {
      this.handler = new CardReaderSession.EventHandler(this);
      this.state = LormeZaController.LormeZaState.STATE_IDLE;
      this.monitoring = false;
      this.lastHeadsetState = false;
      this.audioNoisy = false;
      this.suspended = false;
      this.cancelled = false;
      this.pendingCode = -1;
      this.unusedFlag = false;
      this.ksnMode = false;
      this.context = context;
      this.callback = listener;
      this.monitoring = false;
      this.lastHeadsetState = false;
      this.audioNoisy = false;
      this.ksnMode = false;
      this.registerHeadsetReceiver();
   }

   /**
    * Acts only in WAITING_FOR_DEVICE, the state that beginWaiting or runCommandSync sets just
    * before. A null task returns to IDLE and posts NoTaskNotifier. For the three synchronous
    * codes, the task records on the calling thread and the getter's result is returned. Any other
    * code starts on workerThread, and the method returns null. On the synchronous path, state
    * stays RECORDING until the caller resets it.
    */
   private Object runCommand(CommandBuilder.CommandCode code, ReaderTask task) {
      Object result = null;
      if(this.state == LormeZaController.LormeZaState.STATE_WAITING_FOR_DEVICE) {
         if(task == null) {
            this.state = LormeZaController.LormeZaState.STATE_IDLE;
            this.handler.post(new NoTaskNotifier(this));
         }
         else {
            // Re-registers the receiver in case release removed it after construction.
            this.registerHeadsetReceiver();
            this.currentTask = task;
            this.state = LormeZaController.LormeZaState.STATE_RECORDING;
            if(code == CommandBuilder.CommandCode.GET_KSN_BY_COMMAND && this.ksnMode) {
               this.currentTask.startRecording();
               result = this.currentTask.getKsn();
            }
            else if(code == CommandBuilder.CommandCode.GET_DEVICE_INFO) {
               this.currentTask.startRecording();
               result = this.currentTask.getDeviceInfo();
            }
            else if(code == CommandBuilder.CommandCode.GET_BATTERY_VOLTAGE) {
               this.currentTask.startRecording();
               result = this.currentTask.getBatteryVoltage();
            }
            else {
               this.workerThread = new Thread(this.currentTask);
               this.workerThread.start();
            }
         }
      }

      return result;
   }

   static boolean isDeviceMode(int mode) {
      return CardReaderSession.deviceMode == mode;
   }

   /**
    * Looks up a no-argument listener method by name and invokes it on the callback. If the lookup
    * fails or the invocation throws, control falls through to a generic onError report. An
    * exception thrown inside the listener is printed and then reported the same way.
    */
   private void notifyCallback(String methodName) {
      Method method = null;
      try {
         method = LormeZaController.LormeZaStateChangedListener.class.getMethod(methodName);
      }
      catch(SecurityException e) {
      }
      catch(NoSuchMethodException e) {
      }

      if(method != null) {
         try {
            method.invoke(this.callback);
            return;
         }
         catch(InvocationTargetException e) {
            e.getTargetException().printStackTrace();
         }
         catch(IllegalAccessException e) {
         }
         catch(IllegalArgumentException e) {
         }
      }

      if(this.callback != null) {
         this.callback.onError(LormeZaController.ERROR, "Failed to invoke callback");
      }
   }

   /**
    * The shared pattern for asynchronous commands. A call made outside IDLE is dropped with no
    * notice. Otherwise the waiting notice is posted, and then a missing headset returns the
    * session to IDLE with a no-device notice, or the task starts with pollTimeout.
    */
   private void startCommand(CommandBuilder.CommandCode code) {
      if(this.state == LormeZaController.LormeZaState.STATE_IDLE) {
         this.beginWaiting();
         if(!this.isHeadsetConnected()) {
            this.notifyDeviceNotReady();
         }
         else {
            this.runCommand(code, new ReaderTask(this.handler, this.context, code, CardReaderSession.pollTimeout));
         }
      }
   }

   /**
    * Uses a timeout of 2 unless the mode is thirdMode and the data starts with E102 in any letter
    * case; for example, "e102ab" becomes "E102AB" and gets pollTimeout instead.
    */
   private void startTimedCommand(CommandBuilder.CommandCode code, int commandSet, String data, int length) {
      double timeout = 2;
      if(this.state == LormeZaController.LormeZaState.STATE_IDLE) {
         this.beginWaiting();
         if(!this.isHeadsetConnected()) {
            this.notifyDeviceNotReady();
         }
         else {
            if(CardReaderSession.isDeviceMode(CardReaderSession.thirdMode)) {
               timeout = data.toUpperCase(Locale.US).startsWith("E102") ? CardReaderSession.pollTimeout : timeout;
            }

            this.runCommand(code, new ReaderTask(this.handler, this.context, code, timeout, commandSet, data, length));
         }
      }
   }

   /**
    * Passes -1 as the command set; only ENABLE_SWIPE_WITH_RANDOM_NUMBER gets pollTimeout, and
    * every other code here gets 2.
    */
   private void startCommandWithData(CommandBuilder.CommandCode code, String data, int length) {
      if(this.state == LormeZaController.LormeZaState.STATE_IDLE) {
         this.beginWaiting();
         if(!this.isHeadsetConnected()) {
            this.notifyDeviceNotReady();
         }
         else {
            this.runCommand(code, new ReaderTask(this.handler, this.context, code, code == CommandBuilder.CommandCode.ENABLE_SWIPE_WITH_RANDOM_NUMBER ? CardReaderSession.pollTimeout : 2, -1, data, length));
         }
      }
   }

   /**
    * Same pattern as startCommand, but the task also carries the amount and the working-key arrays
    * with their check values, always with pollTimeout.
    */
   private void startCommandWithKeys(CommandBuilder.CommandCode code, String amount, int keyCount, int keyLength, String[] workingKeys, String[] keyChecks) {
      if(this.state == LormeZaController.LormeZaState.STATE_IDLE) {
         this.beginWaiting();
         if(!this.isHeadsetConnected()) {
            this.notifyDeviceNotReady();
         }
         else {
            this.runCommand(code, new ReaderTask(this.handler, this.context, code, CardReaderSession.pollTimeout, amount, keyCount, keyLength, workingKeys, keyChecks));
         }
      }
   }

   /**
    * Single-argument form of notifyCallback: parameterTypes must match the listener method's
    * signature exactly, or getMethod fails and the generic error is reported instead.
    */
   private void invokeCallback(String methodName, Object argument, Class<?>[] parameterTypes) {
      Method method = null;
      try {
         method = LormeZaController.LormeZaStateChangedListener.class.getMethod(methodName, parameterTypes);
      }
      catch(SecurityException e) {
      }
      catch(NoSuchMethodException e) {
      }

      if(method != null) {
         try {
            method.invoke(this.callback, new Object[]{argument});
            return;
         }
         catch(InvocationTargetException e) {
            e.getTargetException().printStackTrace();
         }
         catch(IllegalAccessException e) {
         }
         catch(IllegalArgumentException e) {
         }
      }

      if(this.callback != null) {
         this.callback.onError(LormeZaController.ERROR, "Failed to invoke callback");
      }
   }

   /**
    * Requires IDLE and a connected headset, or returns null at once. It skips beginWaiting, so no
    * waiting notice is posted; it sets WAITING_FOR_DEVICE directly so runCommand proceeds. The
    * callers in this class pass only codes that runCommand handles on the calling thread, so the
    * result is ready when state returns to IDLE.
    */
   private Object runCommandSync(CommandBuilder.CommandCode code) {
      Object result = null;
      if(this.state == LormeZaController.LormeZaState.STATE_IDLE && this.isHeadsetConnected()) {
         this.state = LormeZaController.LormeZaState.STATE_WAITING_FOR_DEVICE;
         result = this.runCommand(code, new ReaderTask(this.handler, this.context, code, CardReaderSession.pollTimeout));
         this.state = LormeZaController.LormeZaState.STATE_IDLE;
      }

      return result;
   }

   /**
    * Listens for both plug changes and noisy-audio events; the null check keeps repeated calls
    * from registering twice.
    */
   private void registerHeadsetReceiver() {
      if(this.headsetReceiver == null) {
         this.headsetReceiver = new CardReaderSession.HeadsetReceiver();
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.intent.action.HEADSET_PLUG");
         filter.addAction("android.media.AUDIO_BECOMING_NOISY");
         this.context.registerReceiver(this.headsetReceiver, filter);
      }
   }

   /**
    * The interrupt asks the task to end, and join blocks the caller until the worker thread
    * finishes. An interrupted join is ignored, and state becomes IDLE in every case, even when no
    * task exists.
    */
   private void stopWorker() {
      if(this.currentTask != null) {
         this.currentTask.interrupt();
      }

      try {
         if(this.workerThread != null && this.workerThread.isAlive()) {
            this.workerThread.join();
         }
      }
      catch(InterruptedException e) {
      }

      this.state = LormeZaController.LormeZaState.STATE_IDLE;
   }

   /**
    * The notice is posted rather than called, so the listener hears it on the main thread after
    * this call returns.
    */
   private void beginWaiting() {
      this.state = LormeZaController.LormeZaState.STATE_WAITING_FOR_DEVICE;
      this.handler.post(new WaitingForDeviceNotifier(this));
   }

   /**
    * Returns the session to IDLE so a new command can start, and posts the no-device notice.
    */
   private void notifyDeviceNotReady() {
      this.state = LormeZaController.LormeZaState.STATE_IDLE;
      this.handler.post(new NoDeviceNotifier(this));
   }

   /**
    * With byCommand true, reads the KSN synchronously and returns it, or null on failure. With
    * byCommand false, starts an asynchronous read and returns null; the KSN then arrives through
    * onGetKsnCompleted, because ksnMode is false. In that case fifthMode selects GET_KSN, and any
    * other mode selects GET_KSN_BY_COMMAND, which then runs on the worker thread.
    */
   final String getKsn(boolean byCommand) {
      String ksn = null;
      this.ksnMode = byCommand;
      if(byCommand) {
         ksn = (String)this.runCommandSync(CommandBuilder.CommandCode.GET_KSN_BY_COMMAND);
      }
      else {
         CommandBuilder.CommandCode code = CardReaderSession.isDeviceMode(CardReaderSession.fifthMode) ? CommandBuilder.CommandCode.GET_KSN : CommandBuilder.CommandCode.GET_KSN_BY_COMMAND;
         this.startCommand(code);
      }

      return ksn;
   }

   /**
    * secondMode, fourthMode and fifthMode use the plain swipe command; any other mode sends the
    * working-key swipe with no keys and zero counts.
    */
   final void enableSwipe() {
      if(!CardReaderSession.isDeviceMode(CardReaderSession.secondMode) && !CardReaderSession.isDeviceMode(CardReaderSession.fourthMode) && !CardReaderSession.isDeviceMode(CardReaderSession.fifthMode)) {
         this.startCommandWithKeys(CommandBuilder.CommandCode.ENABLE_SWIPE_WITH_WK, null, 0, 0, null, null);
      }
      else {
         this.startCommand(CommandBuilder.CommandCode.ENABLE_SWIPE);
      }
   }

   /**
    * The index is prefixed with "0" and sent as one byte; for example, keyIndex 3 becomes "03"
    * with length 1.
    */
   final void setKey(int keyIndex) {
      this.startCommandWithData(CommandBuilder.CommandCode.SET_KEY, new String(new StringBuilder("0").append(keyIndex).toString()), 1);
   }

   /**
    * Fixes the key length at 16 and passes no amount.
    */
   final void enableSwipeWithKeys(int keyCount, String[] workingKeys, String[] keyChecks) {
      this.startCommandWithKeys(CommandBuilder.CommandCode.ENABLE_SWIPE_WITH_WK, null, keyCount, 16, workingKeys, keyChecks);
   }

   /**
    * Has effect only while a task is recording, because the command goes to the running task; in
    * any other state it is ignored.
    */
   final void sendPinKeyLocation(LormeZaController.KeyLocation location) {
      CommandBuilder.CommandCode code = CommandBuilder.CommandCode.SEND_PIN_KEY_LOCATION;
      if(this.state == LormeZaController.LormeZaState.STATE_RECORDING) {
         this.currentTask.sendPinCommand(code, location);
      }
   }

   /**
    * From IDLE, starts a new PIN-entry task with the requested input type.
    */
   final void pinEntryByCommand(LormeZaController.InputType inputType) {
      CommandBuilder.CommandCode code = CommandBuilder.CommandCode.PIN_ENTRY_BY_COMMAND;
      if(this.state == LormeZaController.LormeZaState.STATE_IDLE) {
         this.beginWaiting();
         if(!this.isHeadsetConnected()) {
            this.notifyDeviceNotReady();
         }
         else {
            this.runCommand(code, new ReaderTask(this.handler, this.context, code, CardReaderSession.pollTimeout, inputType));
         }
      }
      // A null input type while an entry records cancels it: the running task plays the cancel
      // command, and the device's cancel key (12) ends the task.
      else if(inputType == null && this.state == LormeZaController.LormeZaState.STATE_RECORDING) {
         this.currentTask.sendPinCommand(code, null);
      }
   }

   /**
    * The random value is a hex string, so the byte count is half its length; for example,
    * "A1B2C3D4" gives 4.
    */
   final void enableSwipeWithRandom(String random) {
      this.startCommandWithData(CommandBuilder.CommandCode.ENABLE_SWIPE_WITH_RANDOM_NUMBER, random, random.length() / 2);
   }

   final void setMasterKey(String key, int length) {
      this.startCommandWithData(CommandBuilder.CommandCode.SET_ALLINPAY_MASTER_KEY, key, length);
   }

   final void enableSwipeWithKeysAndAmount(String amount, int keyCount, int keyLength, String[] workingKeys, String[] keyChecks) {
      this.startCommandWithKeys(CommandBuilder.CommandCode.ENABLE_SWIPE_WITH_WK_AND_AMOUNT, amount, keyCount, keyLength, workingKeys, keyChecks);
   }

   /**
    * The buffer holds the payload plus 10 bytes, so the prefix can be at most 8 bytes before
    * arraycopy throws. Unused trailing bytes stay zero and are sent. For example, prefix "1122"
    * and payload "0A0B" give 12 bytes: 02 11 22 02 0A 0B and six zeros. The length byte is a cast,
    * so payloads over 255 bytes wrap around.
    */
   final void exchangeData(String payload, String prefix) {
      // Layout: marker 0x02, prefix bytes, payload length, payload bytes
      byte[] packet = new byte[payload.length() / 2 + 10];
      packet[0] = 2;
      byte[] prefixBytes = HexUtil.hexToBytes(prefix);
      System.arraycopy(prefixBytes, 0, packet, 1, prefixBytes.length);
      packet[prefixBytes.length + 1] = ((byte)(payload.length() / 2));
      byte[] payloadBytes = HexUtil.hexToBytes(payload);
      System.arraycopy(payloadBytes, 0, packet, prefixBytes.length + 1 + 1, payloadBytes.length);
      this.startTimedCommand(CommandBuilder.CommandCode.EXCHANGE_DATA, 1, HexUtil.bytesToHex(packet), packet.length);
   }

   /**
    * The APDU map goes to the task unchanged, with timeout 2; the combined responses come back
    * through handleBatchApduResponse.
    */
   final void batchExchangeApdu(HashMap<Integer, String[]> apdus) {
      CommandBuilder.CommandCode code = CommandBuilder.CommandCode.BATCH_EXCHANGE_APDU;
      if(this.state == LormeZaController.LormeZaState.STATE_IDLE) {
         this.beginWaiting();
         if(!this.isHeadsetConnected()) {
            this.notifyDeviceNotReady();
         }
         else {
            this.runCommand(code, new ReaderTask(this.handler, this.context, code, 2, apdus));
         }
      }
   }

   /**
    * Converts the bytes to hex and sends them with command set 0.
    */
   final void exchangeRaw(byte[] data) {
      this.sendData(HexUtil.bytesToHex(data));
   }

   /**
    * Sends the single byte 01 with command set 1, so the data is "01" and the length is 1.
    */
   final void sendStatusQuery() {
      String data = HexUtil.bytesToHex(new byte[]{1});
      this.startTimedCommand(CommandBuilder.CommandCode.EXCHANGE_DATA, 1, data, data.length() / 2);
   }

   /**
    * Command set 0 means the reply is passed back as raw bytes by handleExchangeResult; the length
    * is the hex string's length divided by 2.
    */
   final void sendData(String data) {
      this.startTimedCommand(CommandBuilder.CommandCode.EXCHANGE_DATA, 0, data, data.length() / 2);
   }

   /**
    * Runs on the main thread when an exchange response decodes. The result must contain cmdSetID,
    * because unboxing a missing value throws. Command set 0 passes the data as bytes. Command set
    * 1 needs status 01 in characters 2 to 4. For example, "0101" plus 20 hex characters gives type
    * 1, and those 20 characters go to the pin-pad mapping callback. Type 2 forwards characters 4
    * to 20 as the EPB. Any other type produces no callback.
    */
   public final void handleExchangeResult(HashMap<String, Object> result) {
      this.state = LormeZaController.LormeZaState.STATE_IDLE;
      if(result == null) {
         if(this.callback != null) {
            this.callback.onError(LormeZaController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
         }
      }
      else {
         int commandSet = ((Integer)result.get("cmdSetID")).intValue();
         String data = (String)result.get("data");
         if(data == null) {
            if(this.callback != null) {
               this.callback.onError(LormeZaController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
            }
         }
         else if(commandSet == 0) {
            this.invokeCallback("onExchangeDataReceived", HexUtil.hexToBytes(data), new Class[]{byte[].class});
         }
         else if(commandSet == 1) {
            // Two-digit response type, two-digit status, then the payload
            if(data.length() < 4) {
               if(this.callback != null) {
                  this.callback.onError(LormeZaController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
               }
            }
            else if(Integer.parseInt(data.substring(2, 4), 16) != 1) {
               if(this.callback != null) {
                  this.callback.onError(LormeZaController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
               }
            }
            else {
               int responseType = Integer.parseInt(data.substring(0, 2), 16);
               if(responseType == 1) {
                  this.invokeCallback("onReturnPinPadMappingFromViPOS", data.substring(4, 24), new Class[]{String.class});
               }
               else if(responseType == 2) {
                  this.invokeCallback("onReturnEPBFromViPOS", data.substring(4, 20), new Class[]{String.class});
               }
            }
         }
      }
   }

   /**
    * On a change from off to on, seeds lastHeadsetState with the current plug state, so the next
    * broadcast reports only a real change.
    */
   final void setMonitoring(boolean enabled) {
      if(this.monitoring != enabled && enabled) {
         this.lastHeadsetState = this.isHeadsetConnected();
      }

      this.monitoring = enabled;
   }

   /**
    * Interrupts and joins any worker; the receiver stays registered.
    */
   final void stop() {
      this.stopWorker();
   }

   /**
    * Sends hex data with its byte count; the result arrives through handleEncryptResult.
    */
   final void encryptExternalData(String data) {
      this.startCommandWithData(CommandBuilder.CommandCode.ENCRYPT_EXTERNAL_DATA, data, data.length() / 2);
   }

   /**
    * Returns to IDLE before reporting, so the listener can start another command from inside the
    * callback.
    */
   public final void handleBatchApduResponse(HashMap<Integer, String> responses) {
      this.state = LormeZaController.LormeZaState.STATE_IDLE;
      this.invokeCallback("onBatchApduResponseReceived", responses, new Class[]{HashMap.class});
   }

   final LormeZaController.LormeZaState getState() {
      return this.state;
   }

   final void exchangeApdu(String apdu) {
      this.startCommandWithData(CommandBuilder.CommandCode.EXCHANGE_APDU, apdu, apdu.length() / 2);
   }

   /**
    * Passes the three map values in a fixed order as separate arguments. A missing key becomes a
    * null argument rather than an error.
    */
   public final void handleEncryptResult(HashMap<String, String> hashMap) {
      this.state = LormeZaController.LormeZaState.STATE_IDLE;
      String[] arguments = new String[]{hashMap.get("ksn"), hashMap.get("encWorkingKey"), hashMap.get("encData")};
      Class<?>[] parameterTypes = new Class[]{String.class, String.class, String.class};
      Method method = null;
      try {
         method = LormeZaController.LormeZaStateChangedListener.class.getMethod("onEncryptDataCompleted", parameterTypes);
      }
      catch(SecurityException e) {
      }
      catch(NoSuchMethodException e) {
      }

      if(method != null) {
         try {
            method.invoke(this.callback, ((Object[])arguments));
            return;
         }
         catch(InvocationTargetException e) {
            e.getTargetException().printStackTrace();
         }
         catch(IllegalAccessException e) {
         }
         catch(IllegalArgumentException e) {
         }
      }

      if(this.callback != null) {
         this.callback.onError(LormeZaController.ERROR, "Failed to invoke callback");
      }
   }

   /**
    * Returns to IDLE and passes the decoded APDU response string to onApduResponseReceived through
    * reflection.
    */
   public final void handleApduResponse(String response) {
      this.state = LormeZaController.LormeZaState.STATE_IDLE;
      this.invokeCallback("onApduResponseReceived", response, new Class[]{String.class});
   }

   /**
    * Registering a null receiver returns the last sticky HEADSET_PLUG intent without registering
    * anything. The reader counts as connected only when state and microphone are both 1, so
    * headphones without a microphone (microphone 0) read as disconnected.
    */
   final boolean isHeadsetConnected() {
      boolean connected = false;
      if(!this.audioNoisy) {
         // Reads the sticky headset broadcast; the reader needs the microphone line
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.intent.action.HEADSET_PLUG");
         Intent intent = this.context.registerReceiver(null, filter);
         if(intent != null) {
            int plugState = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            if(plugState == 1 && microphone == 1) {
               connected = true;
            }
         }
      }

      return connected;
   }

   final boolean isMonitoring() {
      return this.monitoring;
   }

   /**
    * Unregisters the receiver, ignoring the error raised if it was already unregistered, clears
    * the field so registration can happen again, stops any worker, and then requests garbage
    * collection.
    */
   final void release() {
      if(this.headsetReceiver != null) {
         try {
            this.context.unregisterReceiver(this.headsetReceiver);
         }
         catch(IllegalArgumentException e) {
         }

         this.headsetReceiver = null;
      }

      this.stopWorker();
      System.gc();
   }

   /**
    * Expects product id 1 in thirdMode and 0 otherwise. A missing or non-numeric id, or a failed
    * read, gives false. For example, "00" parses to 0 and matches in the default mode.
    */
   final boolean checkProductId() {
      boolean matches = false;
      HashMap info = (HashMap)this.runCommandSync(CommandBuilder.CommandCode.GET_DEVICE_INFO);
      if(info == null) {
      }
      else {
         String productId = (String)info.get("productID");
         try {
            int expected = CardReaderSession.isDeviceMode(CardReaderSession.thirdMode) ? 1 : 0;
            if(expected == Integer.parseInt(productId)) {
               matches = true;
            }
         }
         catch(Exception e) {
         }
      }

      return matches;
   }

   /**
    * Returns the literal text "null" when the device info could not be read, and an empty string
    * when the info lacks a firmware version.
    */
   final String getFirmwareVersion() {
      String version = null;
      HashMap info = (HashMap)this.runCommandSync(CommandBuilder.CommandCode.GET_DEVICE_INFO);
      if(info == null) {
         version = "null";
      }
      else {
         version = (String)info.get("firmwareVersion");
         if(version == null) {
            version = "";
         }
      }

      return version;
   }

   /**
    * Returns an empty string when the synchronous read fails or no headset is connected.
    */
   final String getBatteryVoltage() {
      String voltage = "";
      String result = (String)this.runCommandSync(CommandBuilder.CommandCode.GET_BATTERY_VOLTAGE);
      if(result == null) {
      }
      else {
         voltage = result;
      }

      return voltage;
   }

   /**
    * Holds the session weakly, so pending messages do not keep it alive, and uses the main looper,
    * so every listener call below runs on the main thread.
    */
   static final class EventHandler extends Handler {
      private WeakReference<CardReaderSession> sessionRef;

      EventHandler(CardReaderSession owner) {
         super(Looper.getMainLooper());
         this.sessionRef = new WeakReference<>(owner);
      }

      /**
       * Handles only messages with what equal to 2. arg1 carries the RecorderState ordinal, obj
       * carries the payload, and arg2 carries extra detail. Messages that arrive while no task has
       * been started are dropped.
       */
      @Override public final void handleMessage(Message msg) {
         CardReaderSession session = this.sessionRef.get();
         if(msg.what == 2) {
            if(session.currentTask == null) {
               return;
            }

            // arg1 indexes the enum's values array, so it must be a valid ordinal.
            ReaderTask.RecorderState status = ReaderTask.RecorderState.values()[msg.arg1];
            switch(status) {
            case FAIL_TO_START:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_START, (String)msg.obj);
               }
               break;
            case ERROR:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR, (String)msg.obj);
               }
               break;
            case INTERRUPTED:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onInterrupted();
               }
               break;
            case TIMEOUT:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onTimeout();
               }
               break;
            // Routed through notifyDeviceNotReady, which both resets state and posts the no-device
            // notice.
            case NO_DEVICES_DETECTED:
               session.notifyDeviceNotReady();
               break;
            case NO_KSN_DETECTED:
            case DECODE_KSN_FAIL:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_GET_KSN, "");
               }
               break;
            case NO_ACK_DETECTED:
            case DECODE_ACK_FAIL:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_SET_MASTER_KEY, "");
               }
               break;
            case NO_EXCHANGE_DATA_RESPONSE_DETECTED:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
               }
               break;
            case NO_APDU_RESPONSE_DETECTED:
            case DECODE_EXCHANGE_DATA_RESPONSE_FAIL:
            case DECODE_APDU_RESPONSE_FAIL:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
               }
               break;
            case NO_ENCRYPTED_DATA_DETECTED:
            case DECODE_ENCRYPTED_DATA_FAIL:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_ENCRYPT_DATA, "");
               }
               break;
            // No callback here, because runCommand already returned these results directly to the
            // synchronous caller.
            case DECODE_DEVICE_INFO_SUCCESS:
            case DECODE_BATTERY_VOLTAGE_SUCCESS:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               break;
            // A cancelled PIN entry only ends the session, with no listener call.
            case PIN_ENTRY_CANCEL:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               break;
            // Progress events leave state at RECORDING, because the task is still running.
            case RECORDING_CARD:
               session.notifyCallback("onWaitingForCardSwipe");
               break;
            // Notifies only when arg2 is 1; other values leave the listener uninformed.
            case RECORDING_PIN:
               if(msg.arg2 == 1) {
                  session.notifyCallback("onWaitingForPinEntry");
               }

               break;
            case INVALID_INPUT_DATA:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_INVALID_INPUT_DATA, "");
               }
               break;
            case FAIL_TO_START_CARD_SWIPE:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_START_CARD_SWIPE, "");
               }
               break;
            case INVALID_WORKING_KEYS:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_INVALID_WORKING_KEYS, "Invalid working key pair(s).");
               }
               break;
            case WORKING_KEYS_RECEIVE_FAILED:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_RECEIVE_WORKING_KEYS, "");
               }
               break;
            case FAIL_TO_ENTER_PIN_ENTRY:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(session.callback != null) {
                  session.callback.onError(LormeZaController.ERROR_FAIL_TO_START_PIN_ENTRY, "");
               }
               break;
            case SET_MASTER_KEY_SUCC:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               session.invokeCallback("onSetMasterKeyCompleted", Boolean.valueOf(true), new Class[]{Boolean.TYPE});
               break;
            case SET_MASTER_KEY_FAIL:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               session.invokeCallback("onSetMasterKeyCompleted", Boolean.valueOf(false), new Class[]{Boolean.TYPE});
               break;
            case CARD_SWIPE_DETECTED:
               session.notifyCallback("onCardSwipeDetected");
               break;
            case PIN_ENTER_WITHOUT_PIN:
            case DECODE_EPB_SUCCESS:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               session.invokeCallback("onDecodeCompleted", (HashMap)msg.obj, new Class[]{HashMap.class});
               break;
            case EPB_DETECTED:
               session.notifyCallback("onEPBDetected");
               break;
            // The ksnMode check keeps a synchronous getKsn caller from also receiving a callback.
            case DECODE_KSN_SUCCESS:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               if(!session.ksnMode) {
                  session.invokeCallback("onGetKsnCompleted", (String)msg.obj, new Class[]{String.class});
               }
               break;
            case DECODE_CARD_SUCCESS:
            case DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               session.invokeCallback("onDecodeCompleted", (HashMap)msg.obj, new Class[]{HashMap.class});
               break;
            // State stays RECORDING so that more key presses can follow. A code of 14 produces no
            // callback, and any unlisted code maps to KEY_UNKNOWN; for example, arg2 13 gives
            // KEY_ENTER.
            case DECODE_PIN_SUCCESS:
               if(msg.arg2 != 14) {
                  LormeZaController.LormeZaKey key = LormeZaController.LormeZaKey.KEY_UNKNOWN;
                  switch(msg.arg2) {
                  case 10: {
                     key = LormeZaController.LormeZaKey.KEY_PIN;
                     break;
                  }
                  case 11: {
                     key = LormeZaController.LormeZaKey.KEY_BACK;
                     break;
                  }
                  case 12: {
                     key = LormeZaController.LormeZaKey.KEY_CANCEL;
                     break;
                  }
                  case 13: {
                     key = LormeZaController.LormeZaKey.KEY_ENTER;
                     break;
                  }
                  case 15: {
                     key = LormeZaController.LormeZaKey.KEY_CLEAR;
                     break;
                  }
                  case 16: {
                     key = LormeZaController.LormeZaKey.KEY_ENTER_WITHOUT_PIN;
                     break;
                  }
                  default: {
                     break;
                  }
                  }

                  session.invokeCallback("onPinEntryDetected", key, new Class[]{LormeZaController.LormeZaKey.class});
               }

               break;
            case DECODE_CARD_FAIL:
            case DECODE_PIN_FAIL:
            case DECODE_EPB_FAIL:
               session.state = LormeZaController.LormeZaState.STATE_IDLE;
               session.invokeCallback("onDecodeError", (LormeZaController.DecodeResult)msg.obj, new Class[]{LormeZaController.DecodeResult.class});
               break;
            // The result handlers called from here reset state to IDLE themselves.
            case DECODE_EXCHANGE_DATA_RESPONSE_SUCC:
               session.handleExchangeResult((HashMap)msg.obj);
               break;
            case DECODE_APDU_RESPONSE_SUCC:
               session.handleApduResponse((String)msg.obj);
               break;
            case BATCH_EXCHANGE_APDU:
               session.handleBatchApduResponse((HashMap)msg.obj);
               break;
            case DECODE_ENCRYPTED_DATA_SUCCESS:
               session.handleEncryptResult((HashMap)msg.obj);
               break;
            default:
               break;
            }
         }

         // Every message, handled or not, also goes to the base Handler.
         super.handleMessage(msg);
      }
   }

   /**
    * Created only through registerHeadsetReceiver, and it keeps a reference to the enclosing
    * session so it can update the session's fields.
    */
   final class HeadsetReceiver extends BroadcastReceiver {
      private CardReaderSession owner;

      private HeadsetReceiver() {
            super();
            this.owner = CardReaderSession.this;
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
         boolean plugged = true;
         if("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            this.owner.audioNoisy = true;
            this.owner.stopWorker();
         }

         if(intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            this.owner.audioNoisy = false;
            int plugState = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            if(plugState != 1 || microphone != 1) {
               plugged = false;
            }

            if(plugged != this.owner.lastHeadsetState) {
               this.owner.lastHeadsetState = plugged;
               if(!plugged) {
                  if(this.owner.monitoring) {
                     this.owner.handler.post(new DeviceUnpluggedNotifier(this.owner));
                  }

                  this.owner.stopWorker();
               }
               else if(this.owner.monitoring) {
                  this.owner.handler.post(new DevicePluggedNotifier(this.owner));
               }
               else {
                  return;
               }
            }
         }
      }
   }

}
