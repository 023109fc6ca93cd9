/*
 * Drives LormeZaController against ReaderStandIn, which plugIn plugs in before each test creates
 * the controller. A dynamic proxy implements the state listener and turns every callback into a
 * text notice in heard, keeping any HashMap argument in decoded. Tests start a command and then
 * poll heard or decoded through ReaderStandIn.waitFor. Some tests first set the reader's noCard,
 * badCard or noPan flags to steer its answers, and a few call CardReaderSession, CommandBuilder
 * and the reader's DESede directly.
 */
package com.lormeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * The driver's own jobs, through LormeZaController against the reader stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LormeZaControllerTest {
    /**
     * Notices in arrival order, as listener() formats them; tests clear it when they must wait for
     * a repeat of an earlier notice.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Context context;
    private ReaderStandIn reader;
    private LormeZaController controller;
    /**
     * The last HashMap argument of any notice, null until one arrives; tests wait on it for the
     * card or PIN-block result.
     */
    private HashMap<?, ?> decoded;

    @Before
    public void plugIn() {
        context = RuntimeEnvironment.getApplication();
        reader = new ReaderStandIn(context);
        // Plugging in before createInstance means the controller starts with the reader already
        // connected.
        reader.plug(true);
        controller = LormeZaController.createInstance(context, listener());
    }

    /** Notes every notice as "name" or "name:arguments". */
    private LormeZaController.LormeZaStateChangedListener listener() {
        // Every listener method is answered here and returns null, so this suits only void
        // callbacks. For example onError(-6, "Invalid working key pair(s).") becomes
        // "onError:-6,Invalid working key pair(s).", and the bytes {0x12, 0x34, 0xAB} are written
        // as 1234AB.
        return (LormeZaController.LormeZaStateChangedListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LormeZaController.LormeZaStateChangedListener.class}, (proxy, method, args) -> {
                    StringBuilder notice = new StringBuilder(method.getName());
                    for (int i = 0; args != null && i < args.length; i++) {
                        notice.append(i == 0 ? ":" : ",").append(args[i] instanceof byte[] ? HexUtil.bytesToHex((byte[]) args[i]) : args[i]);
                        if (args[i] instanceof HashMap) {
                            decoded = (HashMap<?, ?>) args[i];
                        }
                    }
                    heard.add(notice.toString());
                    return null;
                });
    }

    private void await(String notice) {
        // Polls until this exact notice text is in heard.
        ReaderStandIn.waitFor(() -> heard.contains(notice));
    }

    @Test
    public void deviceInfoBatteryAndKsnAreReadOnTheSpot() {
        // These getters answer without a listener callback, so the values are compared at once
        // with the reader's constants.
        assertEquals(ReaderStandIn.FIRMWARE_VERSION, controller.getFirmwareVersion());
        assertEquals(ReaderStandIn.BATTERY_VOLTAGE, controller.getBatteryVoltage());
        assertEquals(ReaderStandIn.KSN, controller.getKsn());
        assertTrue(controller.isDataReady());
    }

    @Test
    public void masterKeyAndKeyModeAreAccepted() {
        controller.setMasterKey("0123456789ABCDEFFEDCBA9876543210", 16);
        await("onSetMasterKeyCompleted:true");
        // setKeyMode answers with the same notice as setMasterKey, so the list is cleared to see
        // that notice again.
        heard.clear();
        controller.setKeyMode(1);
        await("onSetMasterKeyCompleted:true");
    }

    @Test
    public void pinEntryByCommandReportsKeysAndEndsWithThePinBlock() {
        controller.startPinEntry(LormeZaController.InputType.PIN_CODE);
        await("onWaitingForPinEntry");
        controller.sendPinKeyLocation(LormeZaController.KeyLocation.LOCATION_5);
        await("onPinEntryDetected:KEY_PIN");
        controller.sendPinKeyLocation(LormeZaController.KeyLocation.LOCATION_E);
        // The Enter key ends entry; the PIN block arrives as a HashMap with onEPBDetected, so the
        // test waits on decoded rather than on a notice.
        ReaderStandIn.waitFor(() -> decoded != null);
        assertTrue(heard.containsAll(Arrays.asList("onPinEntryDetected:KEY_ENTER", "onEPBDetected")));
        assertEquals(ReaderStandIn.PIN_BLOCK, decoded.get("epb"));
        assertEquals(ReaderStandIn.KSN, decoded.get("ksn"));
    }

    @Test
    public void aRunningPinEntryIsCancelled() {
        controller.startPinEntry(LormeZaController.InputType.PIN_CODE);
        await("onWaitingForPinEntry");
        controller.cancelPinEntry();
        await("onPinEntryDetected:KEY_CANCEL");
        // After the cancel notice the controller is expected back in STATE_IDLE; this is polled
        // rather than checked once.
        ReaderStandIn.waitFor(() -> controller.getState() == LormeZaController.LormeZaState.STATE_IDLE);
    }

    @Test
    public void releasingAnOlderControllerLeavesTheCurrentOne() {
        LormeZaController current = LormeZaController.createInstance(context, listener());
        // Releasing the first controller must not clear the instance that the second
        // createInstance made.
        controller.release();
        assertSame(current, LormeZaController.getInstance());
    }

    @Test
    public void exchangedDataComesBack() {
        controller.sendData(new byte[]{0x12, 0x34, (byte) 0xAB});
        await("onExchangeDataReceived:1234AB");
    }

    @Test
    public void stopOperationInterruptsAWaitingSwipe() {
        // With noCard set, the reader keeps waiting for a swipe, which leaves an operation running
        // for stopOperation to interrupt.
        reader.noCard = true;
        controller.setRandomNumber("0123456789ABCDEF");
        await("onWaitingForCardSwipe");
        controller.stopOperation();
        await("onInterrupted");
        assertEquals(LormeZaController.LormeZaState.STATE_IDLE, controller.getState());
    }

    @Test
    public void aCardFrameWithABadChecksumIsACrcError() {
        reader.badCard = true;
        controller.setRandomNumber("0123456789ABCDEF");
        await("onDecodeError:DECODE_CRC_ERROR");
        // The swipe itself is still reported before the checksum fails.
        assertTrue(heard.contains("onCardSwipeDetected"));
    }

    @Test
    public void aCardWithAnEmptyPanIsADecodeError() {
        reader.noPan = true;
        controller.setRandomNumber("0123456789ABCDEF");
        await("onDecodeError:DECODE_UNKNOWN_ERROR");
        // No notice carried a HashMap of card fields.
        assertNull(decoded);
    }

    /** The stand-in's DESede, in hex. */
    private static String desede(int mode, String key, String data) {
        return HexUtil.bytesToHex(ReaderStandIn.desede(mode, HexUtil.hexToBytes(key), HexUtil.hexToBytes(data)));
    }

    @Test
    public void workingKeysAreTakenOnlyWithTheirCheckValues() {
        String key = "89ABCDEF0123456776543210FEDCBA98";
        // The check value is the first 8 hex digits of the key encrypting a block of zeros.
        String checkValue = desede(Cipher.ENCRYPT_MODE, key, "0000000000000000").substring(0, 8);
        // The pair is sent with the check value's first digit replaced by 1 and is expected to be
        // refused with -6; the unchanged pair then goes to startPayment.
        controller.loadWorkingKeys(1, new String[]{key}, new String[]{"1" + checkValue.substring(1)});
        await("onError:-6,Invalid working key pair(s).");
        heard.clear();
        controller.startPayment("12.50", 1, 16, new String[]{key}, new String[]{checkValue});
        ReaderStandIn.waitFor(() -> decoded != null);
        assertTrue(heard.contains("onWaitingForCardSwipe"));
        assertEquals(ReaderStandIn.MASKED_PAN, decoded.get("maskedPAN"));
    }

    @Test
    public void anAmountGoesOutInADecimalCommaLocaleAndAMillionMakesNoFrame() {
        Locale locale = Locale.getDefault();
        // A German default locale formats numbers with a decimal comma. The payment is still
        // expected to reach the card result, and finally restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            controller.startPayment("12.50", 0, 16, null, null);
            ReaderStandIn.waitFor(() -> decoded != null);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(ReaderStandIn.MASKED_PAN, decoded.get("maskedPAN"));
        // Builds the frame directly: an amount of 1000000 is expected to give an empty array.
        assertEquals(0, CommandBuilder.buildSwipeWithPin(CommandBuilder.CommandCode.ENABLE_SWIPE_WITH_WK_AND_AMOUNT, false, "1000000", 0, 16, null, null).length);
    }

    @Test
    public void dataIsEncryptedUnderASessionKeyThatTheMasterKeyCarries() {
        String data = "00112233445566778899AABBCCDDEEFF";
        controller.setSessionKey(data);
        ReaderStandIn.waitFor(() -> heard.stream().anyMatch(notice -> notice.startsWith("onEncryptDataCompleted:")));
        // The last notice holds the KSN, the encrypted session key and the encrypted data,
        // comma-separated as listener() joins them.
        String[] reply = heard.get(heard.size() - 1).substring("onEncryptDataCompleted:".length()).split(",");
        assertEquals(ReaderStandIn.KSN, reply[0]);
        // Decrypting the key's copy under MASTER_KEY gives the session key, and decrypting the
        // data under that key must give back the original.
        String sessionKey = desede(Cipher.DECRYPT_MODE, ReaderStandIn.MASTER_KEY, reply[1]);
        assertEquals(data, desede(Cipher.DECRYPT_MODE, sessionKey, reply[2]));
    }

    @Test
    public void exchangeStatusIsReadAsHex() {
        // Builds a session directly with no reader traffic; the hand-made reply must produce only
        // onError with code -10 and an empty message.
        CardReaderSession session = new CardReaderSession(context, listener());
        HashMap<String, Object> reply = new HashMap<String, Object>();
        reply.put("cmdSetID", 1);
        reply.put("data", "020A" + ReaderStandIn.PIN_BLOCK);
        session.handleExchangeResult(reply);
        assertEquals(Collections.singletonList("onError:-10,"), heard);
    }
}
