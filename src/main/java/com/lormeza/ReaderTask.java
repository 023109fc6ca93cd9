/*
 * Runs one command exchange with a device over the audio jack. startRecording raises the music
 * volume, opens a microphone AudioRecord, builds the command bytes through CommandBuilder, plays
 * them on a static AudioTrack and then runs recordLoop, which feeds each recorded sample to a
 * Demodulator and classifies finished frames with ResponseDecoder. Outcomes are mapped to
 * RecorderState values and posted to the Handler; some outcomes keep the loop running and play a
 * further command. Terminal paths go through stopAndNotify or stopAndNotifyMessage, which release
 * audio and restore the volume, while interrupt() and sendPinCommand() act from another thread
 * through the shared fields.
 */
package com.lormeza;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.lormeza.CommandBuilder.CommandCode;
import com.lormeza.Demodulator.CodecMode;
import com.lormeza.Demodulator.FrameMode;
import com.lormeza.FrameDecoder.DataPhase;
import com.lormeza.ResponseDecoder.ResponseCode;
import com.lormeza.LormeZaController.DecodeResult;
import com.lormeza.LormeZaController.InputType;
import com.lormeza.LormeZaController.KeyLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Runnable so the whole exchange can run on its own thread; the command type is fixed
 * at construction and every result is kept in fields that the getters read.
 */
final class ReaderTask implements Runnable
{

	/*
	 * Audio
	 */
	private static final int timeUnit = (android.os.Build.VERSION.SDK_INT != 7 && !android.os.Build.MODEL.equalsIgnoreCase("XT702") && !android.os.Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson")) ? 100 : 25;
	/**
	 * Each read covers 1/timeUnit of a second of audio, so every timeout below is counted in reads
	 * and timeUnit reads make one second; at 44100 Hz a read is 441 samples with timeUnit 100 and
	 * 1764 with 25.
	 */
	private static final int bufferSize = FrameEncoder.SAMPLE_RATE / timeUnit;
	/**
	 * One second of reads; the margin added after a command's own playing time when the listen
	 * window is computed.
	 */
	private static final int baseDelay = (int) (1.0 * timeUnit);
	/**
	 * Two minutes of reads, used as the window for PIN_ENTRY_BY_COMMAND and for the PIN stage
	 * after a card decode.
	 */
	private static final int commandTimeout = 120 * timeUnit;
	/**
	 * Five seconds of reads allowed for the EPB frame once the PIN result is 13.
	 */
	private static final int epbTimeout = (int) (5.0 * timeUnit);
	/**
	 * One second of reads added to a command's playing time to space resends of a swipe-with-key
	 * command.
	 */
	private static final int retryDelay = (int) (1.0 * timeUnit);
	/**
	 * How long a swipe-with-key command may go unaccepted, resends included: 15 seconds in long
	 * swipe mode, else 3, e.g. 300 reads with timeUnit 100.
	 */
	private static final int swipeTimeout = (int) ((CardReaderSession.isDeviceMode(CardReaderSession.longSwipeMode) ? 15.0 : 3.0) * timeUnit);
	/**
	 * Device-dependent capture, frame and codec settings read once per task and handed to the
	 * Demodulator.
	 */
	private final int captureConfig = DeviceQuirks.getCaptureConfig();
	private final FrameMode frameMode = DeviceQuirks.getFrameMode(false);
	private final CodecMode codecMode = DeviceQuirks.getCodecMode();

	/*
	 * Runtime
	 */
	private AudioRecord audioRecord;
	/**
	 * Track for the command being played; playCommand replaces it on every call and releaseAudio
	 * frees it.
	 */
	private AudioTrack audioTrack;
	/**
	 * A single demodulator keeps its phase and byte state across all reads and across every
	 * command the task plays, including batch steps and the PIN command.
	 */
	private Demodulator demodulator = new Demodulator(frameMode, FrameEncoder.REPLY_BIT_RATE, FrameEncoder.SAMPLE_RATE, codecMode, null, captureConfig);
	/**
	 * Passed to every CommandBuilder call so commands are built in the device-specific form.
	 */
	private boolean legacyMode = DeviceQuirks.isSpecialDevice();
	// Set from the caller's thread by interrupt() and read by the record loop
	private volatile boolean recording;
	/**
	 * Bytes last played by the loop; its length feeds the playing-time estimate and the resend
	 * spacing, so it must be non-null and non-empty before recordLoop runs.
	 */
	private byte[] currentCommand = null;
	/**
	 * Second command for the PIN variants, played after the card frame decodes; sendPinCommand
	 * also overwrites it from the caller's thread.
	 */
	private byte[] pinCommand = null;
	/**
	 * Listen window in reads, converted from the seconds given to the constructor.
	 */
	private int listenWindow;
	/**
	 * Last state posted; the loop compares it with RECORDING_CARD, RECORDING_PIN and RECORDING_EPB
	 * to decide what a byte or frame means, and interrupt() writes it from another thread.
	 */
	private volatile RecorderState state;

	/*
	 * Commands
	 */
	private CommandCode commandType;
	/**
	 * Arguments for the swipe-with-key commands, passed unchanged to
	 * CommandBuilder.buildSwipeWithPin.
	 */
	private String amount = null;
	private int keyCount = 0;
	private int keySize = 0;
	private String[] workingKeys = null;
	private String[] keyChecks = null;
	/**
	 * Results of a successful decode, readable through the getters once the matching state has
	 * been posted; they stay empty strings until then.
	 */
	private String batteryVoltage = "";
	private String ksn = "";
	private String encWorkingKey = "";
	private String encData = "";
	/**
	 * Null until a device info frame parses.
	 */
	private HashMap<String, String> deviceInfo;
	/**
	 * The same instance is passed to both the card and EPB parsers and is posted as the result map
	 * after finalizeFields.
	 */
	private HashMap<String, String> decodedFields = new HashMap<String, String>();

	/*
	 * PIN
	 */
	private boolean pinEntryOn = false;
	/**
	 * Result code of the last PIN frame; the values 16, 13, 14 and 12 end or redirect the loop,
	 * any other keeps it waiting for PIN input.
	 */
	private int pinResult = 0;
	/**
	 * Input type for PIN_ENTRY_BY_COMMAND; stays null for the other constructors.
	 */
	private InputType inputType = null;

	/*
	 * APDU
	 */
	private String apduResponse = "";

	/*
	 * Exchange Data
	 */
	private String data = null;
	/**
	 * Payload for the exchange and APDU commands, sent with its length and, for EXCHANGE_DATA, the
	 * command set.
	 */
	private int dataLength = 0;
	private int commandSet = 0;
	/**
	 * Parsed exchange response, posted as the result object; set to null when that decode fails.
	 */
	private HashMap<String, Object> exchangeData = null;

	/*
	 * Batch APDU
	 */
	private HashMap<Integer, String[]> batchCommands;
	/**
	 * Responses keyed by the same Integer ids as batchCommands; a step that gets no answer is
	 * stored as an empty string.
	 */
	private HashMap<Integer, String> batchResponses;
	/**
	 * Built commands in the key order of batchCommands, picked by batchIndex.
	 */
	private ArrayList<byte[]> commandBuffers;
	private int batchIndex = 0;

	/*
	 * Decoding
	 */
	private DecodeResult decodeError;
	
	/*
	 * State
	 */
	private boolean deviceInfoCommand;
	/**
	 * Command groups fixed in the constructor from commandType; a type can sit in several groups,
	 * e.g. ENABLE_SWIPE_WITH_WK is both a swipe and a swipe-with-key command.
	 */
	private boolean exchangeCommand;
	private boolean ksnCommand;
	private boolean swipeCommand;
	private boolean swipeWithKeyCommand;
	private boolean pinSwipeCommand;
	/**
	 * False while a swipe-with-key command waits for the device to accept it; the early swipe
	 * notice and the resend logic both depend on it.
	 */
	private boolean swipeAllowed = false;
	/**
	 * Set when the first data byte of a response appears; it suspends the no-data timeout and the
	 * resends and is cleared whenever a new response is awaited.
	 */
	private boolean dataDetected = false;

	/**
	 * Receives every state message; messages are sent from the recording thread.
	 */
	private Handler handler;
	private AudioManager audioManager;
	/**
	 * Music stream volume seen at construction, restored by releaseAudio on every terminal path.
	 */
	private int originalVolume;
	/**
	 * Volume set before playing: the stream maximum passed through DeviceQuirks.adjustDelay.
	 */
	private int maxVolume;

	/**
	 * States are posted by ordinal in Message.arg1, so receivers depend on their order; inserting
	 * or reordering constants changes the numbers they see.
	 */
	enum RecorderState
	{
		IDLE,
		FAIL_TO_START,
		ERROR,
		INTERRUPTED,
		TIMEOUT,
		NO_DEVICES_DETECTED,
		NO_DEVICE_INFO_DETECTED,
		NO_BATTERY_VOLTAGE_DETECTED,
		NO_KSN_DETECTED,
		NO_ACK_DETECTED,
		NO_EXCHANGE_DATA_RESPONSE_DETECTED,
		NO_APDU_RESPONSE_DETECTED,
		NO_ENCRYPTED_DATA_DETECTED,
		RECORDING_INFO,
		RECORDING_KSN,
		RECORDING_CARD,
		RECORDING_ACK,
		RECORDING_PIN,
		RECORDING_EPB,
		CARD_SWIPE_ENABLED,
		INVALID_INPUT_DATA,
		FAIL_TO_START_CARD_SWIPE,
		INVALID_WORKING_KEYS,
		WORKING_KEYS_RECEIVE_FAILED,
		PIN_ENTRY_ENABLED,
		FAIL_TO_ENTER_PIN_ENTRY,
		SET_MASTER_KEY_SUCC,
		SET_MASTER_KEY_FAIL,
		CARD_SWIPE_DETECTED,
		PIN_ENTER_WITHOUT_PIN,
		PIN_ENTRY_CANCEL,
		EPB_DETECTED,
		DECODING_INFO,
		DECODING_KSN,
		DECODING_CARD,
		DECODING_PIN,
		DECODING_EPB,
		DECODE_DEVICE_INFO_SUCCESS,
		DECODE_BATTERY_VOLTAGE_SUCCESS,
		DECODE_KSN_SUCCESS,
		DECODE_CARD_SUCCESS,
		DECODE_PIN_SUCCESS,
		DECODE_EPB_SUCCESS,
		DECODE_DEVICE_INFO_FAIL,
		DECODE_BATTERY_VOLTAGE_FAIL,
		DECODE_KSN_FAIL,
		DECODE_CARD_FAIL,
		DECODE_PIN_FAIL,
		DECODE_EPB_FAIL,
		DECODE_ACK_FAIL,
		DECODE_CARD_WITH_PIN_ENTRY_REQUIRED,
		DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED,
		DECODE_EXCHANGE_DATA_RESPONSE_SUCC,
		DECODE_EXCHANGE_DATA_RESPONSE_FAIL,
		DECODE_APDU_RESPONSE_SUCC,
		DECODE_APDU_RESPONSE_FAIL,
		BATCH_EXCHANGE_APDU,
		DECODE_ENCRYPTED_DATA_SUCCESS,
		DECODE_ENCRYPTED_DATA_FAIL;
	}

	/**
	 * Constructor
	 * 
	 * @param handler
	 *            Used to communicate between thread
	 * @param context
	 *            Used to get the audio manager
	 * @param commandType
	 *            e.g. Get Device Info, etc.
	 * @param listenWindow
	 *            Listen timeout in seconds
	 */
	public ReaderTask(Handler handler, Context context, CommandCode commandType, double listenWindow)
	{
		this.handler = handler;
		this.commandType = commandType;
		// Converts seconds to reads and adds half a second, e.g. 10.0 seconds with timeUnit 100
		// gives (0.5 + 10.0) * 100 = 1050 reads.
		this.listenWindow = (int) ((0.5 + listenWindow) * timeUnit);
		recording = false;
		state = RecorderState.IDLE;
		// These flags steer recordLoop's choice of window, initial state, resend handling and
		// decode branch for the whole task.
		deviceInfoCommand = this.commandType == CommandCode.GET_DEVICE_INFO || this.commandType == CommandCode.GET_BATTERY_VOLTAGE;
		exchangeCommand = this.commandType == CommandCode.EXCHANGE_DATA || this.commandType == CommandCode.EXCHANGE_APDU || this.commandType == CommandCode.SET_KEY || this.commandType == CommandCode.SET_ALLINPAY_MASTER_KEY || this.commandType == CommandCode.ENCRYPT_EXTERNAL_DATA;
		ksnCommand = this.commandType == CommandCode.GET_KSN || this.commandType == CommandCode.GET_KSN_BY_COMMAND;
		swipeCommand = this.commandType == CommandCode.ENABLE_SWIPE || this.commandType == CommandCode.ENABLE_SWIPE_WITH_WK || this.commandType == CommandCode.ENABLE_SWIPE_WITH_PIN || this.commandType == CommandCode.ENABLE_SWIPE_WITH_PIN_BY_COMMAND || this.commandType == CommandCode.ENABLE_SWIPE_WITH_WK_AND_AMOUNT || this.commandType == CommandCode.ENABLE_SWIPE_WITH_RANDOM_NUMBER;
		swipeWithKeyCommand = this.commandType == CommandCode.ENABLE_SWIPE_WITH_WK || this.commandType == CommandCode.ENABLE_SWIPE_WITH_PIN_BY_COMMAND || this.commandType == CommandCode.ENABLE_SWIPE_WITH_WK_AND_AMOUNT || this.commandType == CommandCode.ENABLE_SWIPE_WITH_RANDOM_NUMBER || this.commandType == CommandCode.PIN_ENTRY_BY_COMMAND;
		pinSwipeCommand = this.commandType == CommandCode.ENABLE_SWIPE_WITH_PIN || this.commandType == CommandCode.ENABLE_SWIPE_WITH_PIN_BY_COMMAND || this.commandType == CommandCode.PIN_ENTRY_BY_COMMAND;

		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Read before startRecording raises the volume so that releaseAudio can put it back.
		this.originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		maxVolume = DeviceQuirks.adjustDelay(maxVolume);
	}

	/**
	 * Constructor for commands with a command set and data
	 */
	public ReaderTask(Handler handler, Context context, CommandCode commandType, double listenWindow, int commandSet, String data, int dataLength)
	{
		this(handler, context, commandType, listenWindow);
		this.data = data;
		this.dataLength = dataLength;
		this.commandSet = commandSet;
	}

	/**
	 * Constructor for enabling pin by input type
	 */
	public ReaderTask(Handler handler, Context context, CommandCode commandType, double listenWindow, InputType inputType)
	{
		this(handler, context, commandType, listenWindow);
		this.inputType = inputType;
	}

	/**
	 * Constructor for enabling swipe with key data
	 */
	public ReaderTask(Handler handler, Context context, CommandCode commandType, double listenWindow, String amount, int keyCount, int keySize, String[] workingKeys, String[] keyChecks)
	{
		this(handler, context, commandType, listenWindow);
		this.amount = amount;
		this.keyCount = keyCount;
		this.keySize = keySize;
		this.workingKeys = workingKeys;
		this.keyChecks = keyChecks;
	}

	/**
	 * Constructor for batch APDU exchange; the listen window is fixed
	 */
	public ReaderTask(Handler handler, Context context, CommandCode commandType, double listenWindow, HashMap<Integer, String[]> batchCommands)
	{
		// The listenWindow argument is not used; 2.0 seconds is passed instead.
		this(handler, context, commandType, 2.0);
		this.batchCommands = batchCommands;
		this.batchResponses = new HashMap<Integer, String>();
		// Batch steps start at the first key; buildBatchCommands needs at least one entry in the
		// map.
		this.batchIndex = 0;
	}

	/*
	 * Interrupt recording
	 */
	final void interrupt()
	{
		// Clearing the flag ends recordLoop at its next pass, after which it posts INTERRUPTED;
		// the state set here also makes a frame decoded in the current pass end as INTERRUPTED.
		this.recording = false;
		this.state = RecorderState.INTERRUPTED;
	}

	/**
	 * PIN Entry
	 */
	final void sendPinCommand(CommandCode command, KeyLocation location)
	{
		// Acts only after an acknowledgement carrying the PIN flag, and recordLoop clears the flag
		// at start for PIN_ENTRY_BY_COMMAND. It runs on the caller's thread, replacing pinCommand
		// and the playing track while the loop keeps recording.
		if (pinEntryOn)
		{
			// The PIN entry command goes without an input type, which cancels the entry; the
			// others carry a key location.
			pinCommand = command == CommandCode.PIN_ENTRY_BY_COMMAND ? CommandBuilder.buildPinByCommand(command, legacyMode, null) : CommandBuilder.buildLocationCommand(command, legacyMode, location);

			// An empty build counts as a failure and ends the task the same way as a failed
			// playback.
			if (pinCommand.length == 0)
			{
				stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start command");
			}
			else if (!playCommand(pinCommand))
			{
				stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start command");
			}
		}
	}

	/**
	 * Start recording, send the command and listen for the response
	 */
	final void startRecording()
	{
		// High priority for lower sample latency
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); // -19

		// Set first so interrupt() and the drain loop see the task as live.
		recording = true;
		boolean isRecordInitialized = true;

		// The command is played at the target volume; releaseAudio restores originalVolume on
		// every exit.
		if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.maxVolume)
		{
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.maxVolume, AudioManager.FLAG_VIBRATE);
		}

		// A second call on the same task stops and releases the earlier recorder before opening a
		// new one.
		if (audioRecord != null)
		{
			audioRecord.stop();
			audioRecord.release();
		}

		// Mono 16-bit capture at the encoder's sample rate; an uninitialized recorder is released
		// and reported as FAIL_TO_START.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, FrameEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 220500);

		if (audioRecord == null)
		{
			isRecordInitialized = false;
		}
		else if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED)
		{
			audioRecord.release();
			audioRecord = null;
			isRecordInitialized = false;
		}

		boolean isRecording = isRecordInitialized;

		if (!isRecordInitialized)
		{
			stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start recording");
		}
		else
		{
			if (audioRecord == null)
			{
				isRecording = false;
			}
			else if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED)
			{
				isRecording = false;
			}
			else
			{
				audioRecord.startRecording();
			}

			if (!isRecording)
			{
				stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start recording");
			}
			else
			{
				// Command to Play
				if (commandType == CommandCode.GET_KSN || commandType == CommandCode.ENABLE_SWIPE || commandType == CommandCode.PIN_ENTRY)
				{
					// The branches differ only in the CommandBuilder method used; the two
					// swipe-with-PIN variants also prepare pinCommand, which recordLoop plays
					// after the card frame decodes.
					currentCommand = CommandBuilder.buildTimedCommand(commandType, legacyMode);
				}
				else if (commandType == CommandCode.ENABLE_SWIPE_WITH_WK || commandType == CommandCode.ENABLE_SWIPE_WITH_WK_AND_AMOUNT)
				{
					currentCommand = CommandBuilder.buildSwipeWithPin(commandType, legacyMode, amount, keyCount, keySize, workingKeys, keyChecks);
				}
				else if (commandType == CommandCode.EXCHANGE_DATA)
				{
					currentCommand = CommandBuilder.buildExchangeData(commandType, legacyMode, commandSet, data, dataLength);
				}
				else if (commandType == CommandCode.EXCHANGE_APDU || commandType == CommandCode.SET_KEY || commandType == CommandCode.SET_ALLINPAY_MASTER_KEY || commandType == CommandCode.ENABLE_SWIPE_WITH_RANDOM_NUMBER || commandType == CommandCode.ENCRYPT_EXTERNAL_DATA)
				{
					currentCommand = CommandBuilder.buildApdu(commandType, legacyMode, data, dataLength);
				}
				else if (commandType == CommandCode.ENABLE_SWIPE_WITH_PIN)
				{
					// Swipe first, then the PIN entry command once the card data has decoded.
					currentCommand = CommandBuilder.buildTimedCommand(CommandCode.ENABLE_SWIPE, legacyMode);
					pinCommand = CommandBuilder.buildTimedCommand(CommandCode.PIN_ENTRY, legacyMode);
				}
				else if (commandType == CommandCode.ENABLE_SWIPE_WITH_PIN_BY_COMMAND)
				{
					currentCommand = CommandBuilder.buildSwipeWithPin(commandType, legacyMode, amount, keyCount, keySize, workingKeys, keyChecks);
					pinCommand = CommandBuilder.buildPinByCommand(CommandCode.PIN_ENTRY_BY_COMMAND, legacyMode, InputType.PIN_CODE);
				}
				else if (commandType == CommandCode.PIN_ENTRY_BY_COMMAND)
				{
					currentCommand = CommandBuilder.buildPinByCommand(commandType, legacyMode, inputType);
				}
				else if (commandType == CommandCode.BATCH_EXCHANGE_APDU)
				{
					// Sets currentCommand to the first batch step.
					buildBatchCommands();
				}
				else
				{
					currentCommand = CommandBuilder.buildPlainCommand(commandType, legacyMode);
				}

				// Any build that yields null or an empty array ends the task before anything is
				// played.
				if (currentCommand == null || currentCommand.length == 0)
				{
					stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start command");
				}
				else if (!drainRecordBuffer())
				{
					stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start command");
				}
				else if (!playCommand(currentCommand))
				{
					stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start command");
				}
				else
				{
					// Returns only after a terminal state has been posted.
					recordLoop();
				}
			}
		}
	}

	/*
	 * Device Info
	 */
	final HashMap<String, String> getDeviceInfo()
	{
		// Null until a device info frame decodes; written by the recording thread.
		return deviceInfo;
	}

	/*
	 * Battery Voltage
	 */
	final String getBatteryVoltage()
	{
		// Holds Double.toString of the parsed value, or an empty string until one decodes.
		return batteryVoltage;
	}

	/*
	 * KSN
	 */
	final String getKsn()
	{
		return ksn;
	}

	@Override
	public final void run()
	{
		// Runs the whole exchange on the calling thread and blocks until a terminal state is
		// posted.
		startRecording();
	}

	/*
	 * Stop recording and notify listeners with an object result
	 */
	private void stopAndNotify(RecorderState state, int mode, Object result)
	{
		// Clearing the flag makes the loop condition false, and the audio is already released when
		// the message is queued.
		recording = false;
		releaseAudio();
		notifyState(state, mode, result);
	}

	/*
	 * Stop recording and notify listeners with a message result
	 */
	private void stopAndNotifyMessage(RecorderState state, String message)
	{
		recording = false;
		releaseAudio();
		notifyStateMessage(state, message);
	}

	/*
	 * Play command audio string
	 */
	private boolean playCommand(byte[] command)
	{
		boolean passed = false;

		// Clean up if command track exists
		if (audioTrack != null)
		{
			// The previous track is stopped, flushed and released before a new one is made.
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		}

		// Static mode takes the whole command as its buffer; the bytes are 8-bit stereo, so at
		// 44100 Hz the playing time is length / 88200 seconds.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, FrameEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, command.length, AudioTrack.MODE_STATIC);
		audioTrack.write(command, 0, command.length);
		audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());

		// Verify buffer initialization and then play
		if (audioTrack != null)
		{
			if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
			{
				audioTrack.release();
				audioTrack = null;
			}
			else
			{
				audioTrack.play();

				// Success needs the track to report PLAYING right after play(); every caller ends
				// the task when this returns false.
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				{
					passed = true;
				}
			}
		}

		return passed;
	}

	/*
	 * Notify listeners with an object result
	 */
	private void notifyState(RecorderState state, int mode, Object result)
	{
		Message msg;
		this.state = state;
		// Message what is 2, arg1 the state ordinal, arg2 the mode (1, 0 or -1 with RECORDING_PIN,
		// or pinResult) and obj the result; the state field changes before posting.
		msg = handler.obtainMessage(2, this.state.ordinal(), mode, result);
		handler.sendMessage(msg);
	}

	/*
	 * Notify listeners with a message result
	 */
	private void notifyStateMessage(RecorderState state, String message)
	{
		Message msg;
		this.state = state;
		// Same layout as notifyState, but arg2 carries the command type's ordinal and obj a text.
		msg = handler.obtainMessage(2, this.state.ordinal(), commandType.ordinal(), message);
		handler.sendMessage(msg);
	}

	/*
	 * Process batch commands buffers
	 */
	private void buildBatchCommands()
	{
		commandBuffers = new ArrayList<byte[]>();
		// The HashMap's key order sets the step order; recordLoop and advanceBatch index the same
		// key array, so response ids match the commands while the map is left unchanged during the
		// task.
		Object[] batchKeys = this.batchCommands.keySet().toArray();
		boolean firstCommand;
		int i = 0;

		for (Object key : batchKeys)
		{
			final String[] args = batchCommands.get(key);
			// On these devices every step is built as a first command; elsewhere only index 0 is.
			if(DeviceQuirks.isHtcOneFamily)
			{
				firstCommand = true;
			}
			else
			{
				firstCommand = i++ == 0;
			}

			// Each entry needs at least three strings; the last argument is half the length of the
			// third, e.g. an 8-character args[2] gives 4.
			final byte[] command = CommandBuilder.buildBatchApdu(commandType, legacyMode, firstCommand, args[0], args[1], args[2], args[2].length() / 2);
			commandBuffers.add(command);
		}

		// batchIndex is 0 here, so this picks the first step and needs a non-empty map.
		currentCommand = commandBuffers.get(batchIndex);
	}

	private boolean advanceBatch()
	{
		// Returns false after the last step, e.g. with three keys the third call moves batchIndex
		// to 3 and ends the batch.
		batchIndex++;

		if (batchIndex == batchCommands.keySet().toArray().length)
		{
			return false;
		}
		else
		{
			currentCommand = commandBuffers.get(batchIndex);
		}

		return true;
	}
	
	private boolean drainRecordBuffer()
	{
		// On these devices one second of audio (timeUnit reads) is read and discarded before the
		// command plays; a failed read ends the task with ERROR, and interrupt() can cut the wait
		// short.
		if(DeviceQuirks.isHtcLegacy)
		{
			int windowSize = (int) (1.0 * timeUnit);
			short[] audioBuffer = new short[bufferSize];
			int audioBufferCurrentSize;

			while (recording && windowSize-- > 0)
			{
				audioBufferCurrentSize = audioRecord.read(audioBuffer, 0, bufferSize);
				
				if (audioBufferCurrentSize <= 0)
				{
					stopAndNotifyMessage(RecorderState.ERROR, "Record failed");
					return false;
				}
			}
		}
		
		return true;
	}

	/*
	 * Thread recording loop
	 */
	private void recordLoop()
	{
		// Each pass reads 1/timeUnit second; commandReadSize counts reads since the current
		// command was sent or accepted and drives every timeout, while readsSinceSend counts reads
		// since the last send.
		short[] audioBuffer = new short[bufferSize];
		int bufferFrameSize = audioBuffer.length;
		int audioBufferCurrentSize;
		int commandReadSize = 0;
		int resendWait = 0;
		// Command duration in seconds (8-bit stereo at 44100 Hz)
		double commandTotalTime = currentCommand.length / 88200.0;
		int readWindow = baseDelay;

		// The window is two minutes for PIN_ENTRY_BY_COMMAND, the caller's window for swipe and
		// exchange commands, otherwise playing time plus a per-command delay plus one second; e.g.
		// a 44100-byte command (0.5 s) with delay 1.0 and timeUnit 100 gives 150 + 100 = 250
		// reads.
		if(commandType == CommandCode.PIN_ENTRY_BY_COMMAND)
		{
			// Cleared so that sendPinCommand waits for this command's acknowledgement.
			pinEntryOn = false;
			readWindow = commandTimeout;
		}
		else if (swipeCommand || exchangeCommand)
		{
			readWindow = listenWindow;
		}
		else
		{
			double delay = ResponseCode.getDelay(commandType.ordinal());
			readWindow = (int) ((commandTotalTime + delay) * timeUnit) + baseDelay;
		}
		
		// Session modes override the window: 30 seconds of reads, or double the computed value,
		// e.g. 250 becomes 500.
		if (CardReaderSession.isDeviceMode(CardReaderSession.longListenMode))
		{
			readWindow = (int) (30.0 * timeUnit);
		}
		else if (CardReaderSession.isDeviceMode(CardReaderSession.doubleListenMode))
		{
			readWindow <<= 1;
		}
		
		// The first state is posted before the first read, since later checks compare against the
		// recording state.
		if(deviceInfoCommand || exchangeCommand)
		{
			notifyStateMessage(RecorderState.RECORDING_INFO, "");
		}
		else
		{
			if (ksnCommand)
			{
				notifyStateMessage(RecorderState.RECORDING_KSN, "");
			}
			else if (swipeCommand && !swipeWithKeyCommand)
			{
				notifyStateMessage(RecorderState.RECORDING_CARD, "");
			}
			else if(commandType == CommandCode.PIN_ENTRY_BY_COMMAND)
			{
				notifyStateMessage(RecorderState.RECORDING_PIN, "");
			}
			else
			{
				notifyStateMessage(RecorderState.RECORDING_ACK, "");
			}
		}

		// Swipe-with-key commands start disallowed and wait to be accepted; every other command is
		// allowed at once.
		swipeAllowed = !swipeWithKeyCommand;
		dataDetected = false;
		int readsSinceSend = 0;
		byte[] frameData;
		byte[] responseData;
		int bufferOffset;
		short bufferData;

		// Runs until recording is cleared by interrupt() or by a stop call; each terminal branch
		// also returns.
		while (recording)
		{
			// Read from buffer into audioBuffer
			audioBufferCurrentSize = audioRecord.read(audioBuffer, 0, bufferSize);

			// A zero or negative count, which AudioRecord returns on error, ends the task.
			if (audioBufferCurrentSize <= 0)
			{
				stopAndNotifyMessage(RecorderState.ERROR, "Record failed");
				return;
			}

			commandReadSize++;
			readsSinceSend++;
			bufferOffset = 0;
			bufferData = 0;
			// Reset every pass, so only a frame completed during this read is handled below.
			frameData = new byte[0];
			responseData = new byte[0];
			
			// Samples are fed one at a time; when a frame completes, the rest of this read is not
			// passed to the demodulator.
			while(bufferOffset < bufferFrameSize)
			{
				bufferData = audioBuffer[bufferOffset++];
				
				// Demodulate data
				if (demodulator.process(bufferData))
				{
					frameData = demodulator.getFrame();
					break;
				}

				// Check for bytes
				if (!dataDetected && demodulator.getPhase() == DataPhase.DATA && demodulator.hasByte())
				{
					// The first byte seen in the DATA phase is taken as the packet type and
					// dataDetected is set, so this runs once per response; a card format id posts
					// CARD_SWIPE_DETECTED only while recording a card, and the EPB code posts
					// EPB_DETECTED only in RECORDING_EPB.
					final byte packetType = demodulator.getLastByte();

					if (packetType >= ResponseCode.FORMAT_ID_34.getCode() && packetType <= ResponseCode.FORMAT_ID_55.getCode())
					{
						if (swipeCommand && swipeAllowed && state == RecorderState.RECORDING_CARD)
						{
							notifyStateMessage(RecorderState.CARD_SWIPE_DETECTED, "");
						}
					}
					else if (packetType == ResponseCode.COMMAND_GET_EPB.getCode())
					{
						if (pinSwipeCommand && swipeAllowed && state == RecorderState.RECORDING_EPB)
						{
							notifyStateMessage(RecorderState.EPB_DETECTED, "");
						}
					}
					dataDetected = true;
				}
			}
			
			// Check timeout parameters
			if ((dataDetected && frameData.length == 0 && demodulator.getPhase() == DataPhase.IDLE) || (!dataDetected && commandReadSize >= readWindow))
			{
				// A wait ends when data started but the demodulator fell back to IDLE with no
				// frame, or when no data came within readWindow reads; the state depends on the
				// command and anything unlisted gets TIMEOUT.
				RecorderState errorState = RecorderState.TIMEOUT;
				
				if (commandType == CommandCode.GET_DEVICE_INFO)
				{
					errorState = RecorderState.NO_DEVICE_INFO_DETECTED;
				}
				else if (commandType == CommandCode.GET_BATTERY_VOLTAGE)
				{
					errorState = RecorderState.NO_BATTERY_VOLTAGE_DETECTED;
				}
				else if (commandType == CommandCode.SET_ALLINPAY_MASTER_KEY || commandType == CommandCode.SET_KEY)
				{
					errorState = RecorderState.NO_ACK_DETECTED;
				}
				else if (commandType == CommandCode.ENCRYPT_EXTERNAL_DATA)
				{
					errorState = RecorderState.NO_ENCRYPTED_DATA_DETECTED;
				}
				else if (commandType == CommandCode.EXCHANGE_DATA)
				{
					errorState = RecorderState.NO_EXCHANGE_DATA_RESPONSE_DETECTED;
				}
				else if (commandType == CommandCode.EXCHANGE_APDU)
				{
					errorState = RecorderState.NO_APDU_RESPONSE_DETECTED;
				}
				else if (ksnCommand)
				{
					errorState = RecorderState.NO_KSN_DETECTED;
				}

				// A batch step with no answer does not end the task: its id gets an empty response
				// and the next step plays with the read count, dataDetected and apduResponse
				// reset.
				if (commandType != CommandCode.BATCH_EXCHANGE_APDU)
				{
					stopAndNotifyMessage(errorState, "");
					return;
				}

				final Object[] batchKeys = batchCommands.keySet().toArray();
				final Integer apduId = (Integer) batchKeys[batchIndex];
				batchResponses.put(apduId, "");
				
				if(!advanceBatch())
				{
					stopAndNotify(RecorderState.BATCH_EXCHANGE_APDU, -1, batchResponses);
					return;
				}
				else
				{
					// Start command
					if (currentCommand == null || currentCommand.length == 0)
					{
						stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start command");
						return;
					}
					else
					{
						commandReadSize = 0;
						dataDetected = false;
						apduResponse = "";
		
						if (!playCommand(currentCommand))
						{
							stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start command");
							return;
						}
					}
				}
			}

			/*
			 * Check if swipe or PIN entry failed and resend the command if needed
			 */
			if ((swipeWithKeyCommand || commandType == CommandCode.GET_DEVICE_INFO) && !swipeAllowed && !dataDetected)
			{
				// While a swipe-with-key command is not yet accepted, the task gives up after
				// swipeTimeout reads, choosing the state by stage and command type.
				if (commandReadSize >= swipeTimeout)
				{
					if (pinSwipeCommand && state == RecorderState.RECORDING_PIN)
					{
						stopAndNotifyMessage(RecorderState.FAIL_TO_ENTER_PIN_ENTRY, "");
					}
					else if (commandType == CommandCode.ENABLE_SWIPE_WITH_WK)
					{
						stopAndNotifyMessage(RecorderState.WORKING_KEYS_RECEIVE_FAILED, "");
					}
					else
					{
						stopAndNotifyMessage(RecorderState.FAIL_TO_START_CARD_SWIPE, "");
					}
					return;
				}
				else if (state != RecorderState.RECORDING_PIN)
				{
					// Resends are spaced by playing time plus one second and made only if they fit
					// before swipeTimeout; e.g. timeUnit 100 and a 22050-byte command give 25 +
					// 100 = 125, so read 125 resends (250 < 300) but read 250 does not (375).
					resendWait = (int) (currentCommand.length / 88200.0 * timeUnit) + retryDelay;

					if (readsSinceSend >= resendWait)
					{
						if ((resendWait + commandReadSize) < swipeTimeout)
						{
							readsSinceSend = 0;
							dataDetected = false;

							if (!playCommand(currentCommand))
							{
								stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start command");
								return;
							}
						}
					}
				}
			}

			// Command read complete
			if (frameData.length > 0)
			{
				RecorderState decodeState;
				int errorCode = 0;
				// unwrap yields the response body; a null body or one of at most one byte is
				// handled as a failed frame.
				responseData = ResponseDecoder.unwrap(frameData);
				
				if (responseData == null || responseData.length <= 1)
				{
					decodeError = ResponseDecoder.getDecodeResult(responseData);

					// The failure state follows the stage (PIN, EPB) or else the command type;
					// outside PIN and EPB a DECODE_SWIPE_FAIL result becomes DECODE_COMM_ERROR, so
					// the early exit for that result below fires only for PIN, EPB or a card
					// frame.
					if (state == RecorderState.RECORDING_PIN)
					{
						decodeState = RecorderState.DECODE_PIN_FAIL;
					}
					// The EPB notice moves the state on, so a frame that began as an EPB is still
					// in the EPB phase
					else if (state == RecorderState.RECORDING_EPB || state == RecorderState.EPB_DETECTED)
					{
						decodeState = RecorderState.DECODE_EPB_FAIL;
					}
					else
					{
						if (decodeError == DecodeResult.DECODE_SWIPE_FAIL)
						{
							decodeError = DecodeResult.DECODE_COMM_ERROR;
						}

						if (commandType == CommandCode.GET_DEVICE_INFO)
						{
							decodeState = RecorderState.DECODE_DEVICE_INFO_FAIL;
						}
						else if (commandType == CommandCode.GET_BATTERY_VOLTAGE)
						{
							decodeState = RecorderState.DECODE_BATTERY_VOLTAGE_FAIL;
						}
						else if (commandType == CommandCode.SET_ALLINPAY_MASTER_KEY || commandType == CommandCode.SET_KEY)
						{
							decodeState = RecorderState.DECODE_ACK_FAIL;
						}
						else if (commandType == CommandCode.ENCRYPT_EXTERNAL_DATA)
						{
							decodeState = RecorderState.DECODE_ENCRYPTED_DATA_FAIL;
							// Values from an earlier decode are cleared so none outlive a failed
							// one.
							ksn = "";
							encWorkingKey = "";
							encData = "";
						}
						else if (commandType == CommandCode.EXCHANGE_DATA)
						{
							decodeState = RecorderState.DECODE_EXCHANGE_DATA_RESPONSE_FAIL;
							exchangeData = null;
						}
						else if (commandType == CommandCode.EXCHANGE_DATA || commandType == CommandCode.EXCHANGE_APDU || commandType == CommandCode.BATCH_EXCHANGE_APDU)
						{
							decodeState = RecorderState.DECODE_APDU_RESPONSE_FAIL;
							apduResponse = "";
						}
						else if (ksnCommand)
						{
							decodeState = RecorderState.DECODE_KSN_FAIL;
						}
						else if (responseData != null && responseData.length > 0 && ResponseDecoder.isTimeout(responseData))
						{
							// A short frame recognised as a timeout ends the task as TIMEOUT with
							// no decode error.
							decodeState = RecorderState.TIMEOUT;
							decodeError = DecodeResult.DECODE_SUCCESS;
						}
						else
						{
							decodeError = ResponseDecoder.getDecodeResult(responseData);
							decodeState = RecorderState.DECODE_CARD_FAIL;
						}
					}
				}
				else
				{
					// A frame with a body is first taken as decoded; each parser failure below
					// downgrades it to DECODE_UNKNOWN_ERROR.
					decodeError = DecodeResult.DECODE_SUCCESS;

					// Device info decode
					if (commandType == CommandCode.GET_DEVICE_INFO)
					{
						deviceInfo = ResponseDecoder.parseDeviceInfo(responseData);

						if (deviceInfo == null)
						{
							decodeError = DecodeResult.DECODE_UNKNOWN_ERROR;
							decodeState = RecorderState.DECODE_DEVICE_INFO_FAIL;
						}
						else
						{
							decodeState = RecorderState.DECODE_DEVICE_INFO_SUCCESS;
						}
					}

					// Battery voltage decode
					else if (commandType == CommandCode.GET_BATTERY_VOLTAGE)
					{
						double result = ResponseDecoder.parseBatteryVoltage(responseData);

						// -1.0 is the parser's failure value.
						if (result == -1.0)
						{
							decodeError = DecodeResult.DECODE_UNKNOWN_ERROR;
							decodeState = RecorderState.DECODE_BATTERY_VOLTAGE_FAIL;
						}
						else
						{
							batteryVoltage = Double.toString(result);
							decodeState = RecorderState.DECODE_BATTERY_VOLTAGE_SUCCESS;
						}
					}

					// KSN decode
					else if (ksnCommand)
					{
						ksn = ResponseDecoder.parseKsn(responseData);

						if (ksn == null)
						{
							decodeError = DecodeResult.DECODE_UNKNOWN_ERROR;
							decodeState = RecorderState.DECODE_KSN_FAIL;
						}
						else
						{
							decodeState = RecorderState.DECODE_KSN_SUCCESS;
						}
					}

					// Encrypt external data decode
					else if(commandType == CommandCode.ENCRYPT_EXTERNAL_DATA)
					{
						// All three parts must parse; a null in any of them fails the whole frame.
						ksn = ResponseDecoder.parseKsn(responseData);
						encWorkingKey = ResponseDecoder.parseEncWorkingKey(responseData);
						encData = ResponseDecoder.parseEncData(responseData);
						
						if(ksn == null || encWorkingKey == null || encData == null)
						{
							decodeError = DecodeResult.DECODE_UNKNOWN_ERROR;
							decodeState = RecorderState.DECODE_ENCRYPTED_DATA_FAIL;
						}
						else
						{
							decodeState = RecorderState.DECODE_ENCRYPTED_DATA_SUCCESS;
						}
					}

					else
					{
						// The remaining commands are classified by the frame itself, checked in
						// order: acknowledgement, PIN result, EPB, exchange, APDU, and otherwise
						// card data.
						boolean keyResponse = ResponseDecoder.isKeyResponse(responseData);
						boolean ackResponse = ResponseDecoder.isAckResponse(responseData);

						// Acknowledgement decode
						if (keyResponse || ackResponse)
						{
							if (keyResponse)
							{
								// errorCode stays 0 for a plain acknowledgement, so only a key
								// response with result code 1 reaches a success state; e.g. a
								// plain ack to SET_KEY gives SET_MASTER_KEY_FAIL.
								errorCode = ResponseDecoder.getResultCode(responseData);
							}

							if (commandType == CommandCode.SET_ALLINPAY_MASTER_KEY || commandType == CommandCode.SET_KEY)
							{
								decodeState = errorCode == 1 ? RecorderState.SET_MASTER_KEY_SUCC : RecorderState.SET_MASTER_KEY_FAIL;
							}
							else
							{
								if (state == RecorderState.RECORDING_PIN)
								{
									// This flag decides whether a later sendPinCommand call plays
									// anything.
									pinEntryOn = ResponseDecoder.getPinFlag(responseData) == 1;
									decodeState = errorCode == 1 ? RecorderState.PIN_ENTRY_ENABLED : RecorderState.FAIL_TO_ENTER_PIN_ENTRY;
								}
								else
								{
									if (commandType == CommandCode.ENCRYPT_EXTERNAL_DATA)
									{
										decodeState = RecorderState.DECODE_ENCRYPTED_DATA_FAIL;
										ksn = "";
										encWorkingKey = "";
										encData = "";
									}
									else if (commandType == CommandCode.EXCHANGE_DATA)
									{
										decodeState = RecorderState.DECODE_EXCHANGE_DATA_RESPONSE_FAIL;
										exchangeData = null;
									}
									else if (commandType == CommandCode.EXCHANGE_APDU || commandType == CommandCode.BATCH_EXCHANGE_APDU)
									{
										decodeState = RecorderState.DECODE_APDU_RESPONSE_FAIL;
										apduResponse = "";
									}
									else
										decodeState = errorCode == 1 ? RecorderState.CARD_SWIPE_ENABLED : RecorderState.INVALID_INPUT_DATA;
								}
							}
						}

						// PIN decode
						else if (ResponseDecoder.isPinResponse(responseData))
						{
							pinResult = ResponseDecoder.getPinResult(responseData);
							decodeState = RecorderState.DECODE_PIN_SUCCESS;
						}

						// EPB decode
						else if (ResponseDecoder.isEpbResponse(responseData))
						{
							// Fields go into the same map that card fields of the earlier swipe
							// went into.
							ResponseDecoder.parseEpbFields(responseData, decodedFields);

							if (!ResponseDecoder.isValidEpb(decodedFields))
							{
								decodeError = DecodeResult.DECODE_UNKNOWN_ERROR;
								decodeState = RecorderState.DECODE_EPB_FAIL;
							}
							else
							{
								decodeState = RecorderState.DECODE_EPB_SUCCESS;
							}
						}
						
						// Exchange data decode
						else if(ResponseDecoder.isExchangeResponse(responseData))
						{
							exchangeData = ResponseDecoder.parseExchangeData(responseData);

							if (exchangeData == null)
							{
								decodeError = DecodeResult.DECODE_UNKNOWN_ERROR;
								decodeState = RecorderState.DECODE_EXCHANGE_DATA_RESPONSE_FAIL;
							}
							else
							{
								decodeState = RecorderState.DECODE_EXCHANGE_DATA_RESPONSE_SUCC;
							}
						}
						
						// APDU response decode
						else if (ResponseDecoder.isApduResponse(responseData))
						{
							apduResponse = ResponseDecoder.parseApduResponse(responseData);

							if (apduResponse == null)
							{
								decodeError = DecodeResult.DECODE_UNKNOWN_ERROR;
								decodeState = RecorderState.DECODE_APDU_RESPONSE_FAIL;
							}
							else
							{
								decodeState = RecorderState.DECODE_APDU_RESPONSE_SUCC;
							}
						}

						// Card swipe decode
						else
						{
							ResponseDecoder.parseCardFields(responseData, decodedFields);

							if (!ResponseDecoder.validateCardFields(responseData, decodedFields))
							{
								decodeError = DecodeResult.DECODE_UNKNOWN_ERROR;
								decodeState = RecorderState.DECODE_CARD_FAIL;
							}
							else if (commandType == CommandCode.ENABLE_SWIPE_WITH_PIN || commandType == CommandCode.ENABLE_SWIPE_WITH_PIN_BY_COMMAND)
							{
								// A frame without a PIN flag is treated as needing PIN entry.
								if (ResponseDecoder.hasPinFlag(responseData))
								{
									decodeState = ResponseDecoder.isPinEntryRequired(responseData) ? RecorderState.DECODE_CARD_WITH_PIN_ENTRY_REQUIRED : RecorderState.DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED;
								}
								else
								{
									decodeState = RecorderState.DECODE_CARD_WITH_PIN_ENTRY_REQUIRED;
								}
							}
							else
							{
								decodeState = RecorderState.DECODE_CARD_SUCCESS;
							}
						}
					}
				}

				// Allow for interrupt at any time
				if (this.state == RecorderState.INTERRUPTED)
				{
					// Checked only after a frame, so an interrupt during decoding reports
					// INTERRUPTED instead of the decode result.
					stopAndNotifyMessage(RecorderState.INTERRUPTED, "");
					return;
				}
				
				if (decodeState == RecorderState.TIMEOUT)
				{
					stopAndNotifyMessage(RecorderState.TIMEOUT, "");
					return;
				}

				// Error has occurred
				if (decodeError == DecodeResult.DECODE_SWIPE_FAIL)
				{
					// This error ends the task with the decode state in arg1 and the error as the
					// result object.
					stopAndNotify(decodeState, -1, decodeError);
					return;
				}

				// These states answer an enable request rather than carrying data, and are handled
				// by whether the swipe was already allowed.
				boolean swipeStart = (decodeState == RecorderState.PIN_ENTRY_ENABLED || decodeState == RecorderState.FAIL_TO_ENTER_PIN_ENTRY || decodeState == RecorderState.CARD_SWIPE_ENABLED || decodeState == RecorderState.INVALID_INPUT_DATA || decodeState == RecorderState.INVALID_WORKING_KEYS);

				if (swipeStart)
				{
					// Swipe start
					if (!swipeAllowed)
					{
						// Before acceptance, invalid input ends the task; ENABLE_SWIPE_WITH_WK
						// reports it as INVALID_WORKING_KEYS.
						if (decodeState == RecorderState.INVALID_INPUT_DATA || decodeState == RecorderState.INVALID_WORKING_KEYS)
						{
							if (commandType == CommandCode.ENABLE_SWIPE_WITH_WK)
							{
								stopAndNotifyMessage(RecorderState.INVALID_WORKING_KEYS, "");
							}
							else
							{
								stopAndNotifyMessage(RecorderState.INVALID_INPUT_DATA, "");
							}
							return;
						}

						if (decodeState == RecorderState.CARD_SWIPE_ENABLED || decodeState == RecorderState.PIN_ENTRY_ENABLED)
						{
							// Acceptance restarts the read count, so the card or PIN wait gets its
							// full window from here.
							swipeAllowed = true;
							commandReadSize = 0;
						}
						else if (decodeState == RecorderState.FAIL_TO_ENTER_PIN_ENTRY)
						{
							stopAndNotifyMessage(RecorderState.FAIL_TO_ENTER_PIN_ENTRY, "");
							return;
						}

						// Any other answer leaves the swipe disallowed and ends the task.
						if (!swipeAllowed)
						{
							if (commandType == CommandCode.ENABLE_SWIPE_WITH_WK)
							{
								stopAndNotifyMessage(RecorderState.WORKING_KEYS_RECEIVE_FAILED, "");
							}
							else
							{
								stopAndNotifyMessage(RecorderState.FAIL_TO_START_CARD_SWIPE, "");
							}
							return;
						}
					}

					if (swipeAllowed)
					{
						if (decodeState == RecorderState.CARD_SWIPE_ENABLED)
						{
							// dataDetected is cleared so the no-data timeout and the early byte
							// check apply to the next frame.
							notifyStateMessage(RecorderState.RECORDING_CARD, "");
							dataDetected = false;
						}
						else if (decodeState == RecorderState.PIN_ENTRY_ENABLED)
						{
							notifyState(RecorderState.RECORDING_PIN, 1, null);
							dataDetected = false;
						}
						else
						{
							// A refusal after the swipe was allowed, e.g. of the PIN entry that
							// follows a swipe, ends the task with that refusal.
							stopAndNotifyMessage(decodeState, "");
							return;
						}
					}
				}
				else
				{
					// Stop recording and notify with card data or exchange data
					if(commandType == CommandCode.EXCHANGE_DATA || commandType == CommandCode.EXCHANGE_APDU)
					{
						// Exchange and APDU commands end on their first decoded frame, posting the
						// parsed object on success and the decode error otherwise.
						if(decodeState == RecorderState.DECODE_EXCHANGE_DATA_RESPONSE_SUCC)
						{
							stopAndNotify(decodeState, -1, exchangeData);
						}
						else if (decodeState == RecorderState.DECODE_APDU_RESPONSE_SUCC)
						{
							stopAndNotify(decodeState, -1, apduResponse);
						}
						else
						{
							stopAndNotify(decodeState, -1, decodeError);
						}
						return;
					}
					else if (commandType == CommandCode.BATCH_EXCHANGE_APDU)
					{
						final Object[] batchKeys;
						Integer apduId;
						
						// Only an APDU failure with a real error stops the batch; an
						// acknowledgement keeps DECODE_SUCCESS and is stored with an empty
						// response like any other answer.
						if(decodeState == RecorderState.DECODE_APDU_RESPONSE_FAIL && decodeError != DecodeResult.DECODE_SUCCESS)
						{
							stopAndNotify(decodeState, -1, decodeError);
							return;
						}
						else
						{
							if(batchCommands == null)
							{
								stopAndNotify(RecorderState.BATCH_EXCHANGE_APDU, -1, batchResponses);
								return;
							}
							else
							{
								batchKeys = batchCommands.keySet().toArray();
								apduId = (Integer) batchKeys[batchIndex];
								batchResponses.put(apduId, apduResponse);
							}
						}
	
						// After the last step the whole response map is posted; otherwise the next
						// step plays with the read count and dataDetected reset.
						if(!advanceBatch())
						{
							stopAndNotify(RecorderState.BATCH_EXCHANGE_APDU, -1, batchResponses);
							return;
						}
						else
						{
							// Start command
							if (currentCommand == null || currentCommand.length == 0)
							{
								stopAndNotifyMessage(RecorderState.ERROR, "Recorder error -753");
								return;
							}
							else
							{
								commandReadSize = 0;
								dataDetected = false;
			
								if (!playCommand(currentCommand))
								{
									stopAndNotifyMessage(RecorderState.ERROR, "Recorder error -763");
									return;
								}
							}
						}
					}
					else if (decodeState == RecorderState.DECODE_DEVICE_INFO_SUCCESS || decodeState == RecorderState.DECODE_BATTERY_VOLTAGE_SUCCESS)
					{
						stopAndNotifyMessage(decodeState, "");
						return;
					}
					else if (decodeState == RecorderState.DECODE_KSN_SUCCESS)
					{
						stopAndNotify(decodeState, -1, ksn);
						return;
					}
					else if (decodeState == RecorderState.DECODE_ENCRYPTED_DATA_SUCCESS)
					{
						// Posted as a map with the keys ksn, encWorkingKey and encData.
						HashMap<String, String> ksnData = new HashMap<String, String>();
						ksnData.put("ksn", ksn);
						ksnData.put("encWorkingKey", encWorkingKey);
						ksnData.put("encData", encData);
						stopAndNotify(decodeState, -1, ksnData);
						return;
					}
					else if (decodeState == RecorderState.DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED || decodeState == RecorderState.DECODE_EPB_SUCCESS)
					{
						// finalizeFields runs on decodedFields before each post of card or EPB
						// results.
						ResponseDecoder.finalizeFields(decodedFields);
						stopAndNotify(decodeState, -1, decodedFields);
						return;
					}
					else if (decodeState == RecorderState.DECODE_CARD_SUCCESS || decodeState == RecorderState.DECODE_CARD_WITH_PIN_ENTRY_REQUIRED)
					{
						if (commandType == CommandCode.ENABLE_SWIPE_WITH_PIN || commandType == CommandCode.ENABLE_SWIPE_WITH_PIN_BY_COMMAND)
						{
							// Card swipe with PIN requested, transition to PIN entry
							readWindow = commandTimeout;
							swipeAllowed = !swipeWithKeyCommand;
							dataDetected = false;
							// arg2 is 1 for ENABLE_SWIPE_WITH_PIN and 0 for the by-command
							// variant.
							if (commandType == CommandCode.ENABLE_SWIPE_WITH_PIN)
							{
								notifyState(RecorderState.RECORDING_PIN, 1, null);
							}
							else
							{
								notifyState(RecorderState.RECORDING_PIN, 0, null);
							}

							// Activate PIN entry
							if (!playCommand(pinCommand))
							{
								stopAndNotifyMessage(RecorderState.FAIL_TO_START, "Failed to start recording.");
								return;
							}
							else
							{
								commandReadSize = 0;
							}
						}
						else
						{
							// Successfully decoded card swipe data
							ResponseDecoder.finalizeFields(decodedFields);
							stopAndNotify(decodeState, -1, decodedFields);
							return;
						}
					}
					else if (decodeState == RecorderState.DECODE_PIN_SUCCESS)
					{
						// The result is posted first with its value in arg2, then acted on: 16
						// ends with the card fields as PIN_ENTER_WITHOUT_PIN, 13 waits up to five
						// seconds for the EPB frame, 14 ends as TIMEOUT, 12 ends as
						// PIN_ENTRY_CANCEL and any other value keeps waiting.
						notifyState(RecorderState.DECODE_PIN_SUCCESS, pinResult, null);
						if (pinResult == 16)
						{
							ResponseDecoder.finalizeFields(decodedFields);
							stopAndNotify(RecorderState.PIN_ENTER_WITHOUT_PIN, -1, decodedFields);
							return;
						}
						else if (pinResult == 13)
						{
							notifyStateMessage(RecorderState.RECORDING_EPB, "");
							readWindow = epbTimeout;
							dataDetected = false;
							commandReadSize = 0;
						}
						else if (pinResult == 14)
						{
							stopAndNotifyMessage(RecorderState.TIMEOUT, "");
							return;
						}
						else if (pinResult == 12)
						{
							stopAndNotifyMessage(RecorderState.PIN_ENTRY_CANCEL, "");
							return;
						}
						else
						{
							// Other values post RECORDING_PIN with -1 in arg2 and keep listening.
							notifyState(RecorderState.RECORDING_PIN, -1, null);
							dataDetected = false;
						}
					}
					else
					{
						// Every other state, such as a decode failure or DECODE_PIN_FAIL, ends the
						// task with the decode error as result.
						stopAndNotify(decodeState, -1, decodeError);
						return;
					}
				}
			}
		}

		// Reached only when the flag is cleared outside the loop body, by interrupt() or by a
		// failed sendPinCommand; every other exit returns.
		stopAndNotifyMessage(RecorderState.INTERRUPTED, "Interrupted.");
	}

	/*
	 * Clean up audio resources
	 */
	private void releaseAudio()
	{
		if (audioRecord != null)
		{
			// stop() is skipped on an uninitialized recorder but release runs either way; a repeat
			// call finds both fields null.
			if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED)
			{
				audioRecord.stop();
			}

			audioRecord.release();
			audioRecord = null;
		}

		if (audioTrack != null)
		{
			if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
			{
				audioTrack.pause();
				audioTrack.flush();
			}

			audioTrack.release();
			audioTrack = null;
		}

		// Restores the volume captured at construction, undoing the raise made in startRecording.
		if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != originalVolume)
		{
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_VIBRATE);
		}
	}
}
