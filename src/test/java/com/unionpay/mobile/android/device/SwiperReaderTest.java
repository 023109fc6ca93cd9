/*
 * Exercises SwiperReader through the DeviceManager singleton against ReaderStandIn, with the test
 * itself as the ReaderDataCallback. attach adds the reader and sets the callback, then waits for
 * onReady once the serial is read. After that, tests start a swipe, send a PIN, or plug the reader
 * in and out and watch the notices. Two tests use hand-made CardReader objects or call
 * DeviceManager.onResult directly to check which reader it keeps and what value it holds. The
 * manager is shared across tests, so @After releases it.
 */
package com.unionpay.mobile.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormeza.ReaderStandIn;
import com.unionpay.mobile.android.device.callback.CardReader;
import com.unionpay.mobile.android.device.callback.ReaderDataCallback;
import com.unionpay.mobile.android.device.swiper.SwiperReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The reader as the plug-in uses it: SwiperReader joined to DeviceManager, against the reader
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SwiperReaderTest implements ReaderDataCallback {
    /**
     * Callback notices as status:n, error:n or an event name; onDataReceived stores its map in
     * data instead.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private HashMap<String, String> data;
    private Context context;
    private ReaderStandIn reader;
    private SwiperReader swiper;
    private DeviceManager manager = DeviceManager.getInstance();

    @Before
    public void plugIn() {
        context = RuntimeEnvironment.getApplication();
        reader = new ReaderStandIn(context);
        reader.plug(true);
        swiper = new SwiperReader(context, this);
    }

    @After
    public void release() {
        manager.release();
    }

    /** Adds the reader and waits for its serial, as the plug-in page does when it attaches. */
    private void attach() {
        manager.addReader(swiper);
        manager.setCallback(this);
        // onReady is taken as the sign that the serial reply has come back.
        ReaderStandIn.waitFor(() -> heard.contains("ready"));
    }

    @Test
    public void theSerialIsReadByApdu() {
        attach();
        // The trimmed value is expected to be the serial alone, as CAFE9000 gives CAFE in a later
        // test.
        assertEquals(ReaderStandIn.SERIAL, manager.getTrimmedValue());
    }

    @Test
    public void unplugAndPlugAreNoticed() {
        attach();
        reader.plug(false);
        ReaderStandIn.waitFor(() -> heard.contains("failure"));
        reader.plug(true);
        ReaderStandIn.waitFor(() -> heard.contains("plugged"));
    }

    @Test
    public void aSwipeGivesTheCardFields() {
        attach();
        manager.startReader();
        ReaderStandIn.waitFor(() -> data != null);
        // Both status 1 and status 2 are expected among the notices; their order is not checked.
        assertTrue(heard.contains("status:1") && heard.contains("status:2"));
        assertEquals(ReaderStandIn.MASKED_PAN, data.get("maskedPAN"));
        assertEquals(ReaderStandIn.ENC_TRACK2, data.get("encTrack2"));
        assertEquals(ReaderStandIn.ENC_TRACK3, data.get("encTrack3"));
        assertEquals(ReaderStandIn.EXPIRY_DATE, data.get("expiryDate"));
        // randomNumber is expected to be the tm field with 80 appended.
        assertEquals(data.get("tm") + "80", data.get("randomNumber"));
    }

    @Test
    public void thePinIsEncryptedByBatchApdu() {
        attach();
        // The PIN and a time stamp go to the reader; the result comes back in data under key 2, as
        // the PIN block followed by 9000.
        swiper.transmit("123456", "20240102030405");
        ReaderStandIn.waitFor(() -> data != null);
        assertEquals(ReaderStandIn.PIN_BLOCK + "9000", data.get("2"));
    }

    @Test
    public void theManagerKeepsTheFirstReaderOfANameAndUsesTheOneThatAnswered() {
        List<String> calls = new ArrayList<String>();
        // One slot shared by both readers. It ends up holding the listener given to whichever was
        // added last, and the test answers through it as reader other.
        ResultListener[] listener = new ResultListener[1];
        manager.addReader(fake("colorful", calls, listener));
        manager.addReader(swiper);
        manager.addReader(fake("other", calls, listener));
        manager.setCallback(this);
        listener[0].onResult("other", "CAFE9000");
        // The expected calls are these: only other, the reader that answered, is started, release
        // stops both hand-made readers, and startReader after release starts nothing, which gives
        // five calls in all. The value from other outlives release with its 9000 cut off.
        manager.startReader();
        manager.release();
        manager.startReader();
        assertEquals("CAFE", manager.getTrimmedValue());
        assertEquals(Collections.singletonList("ready"), heard);
        assertTrue(calls.containsAll(Arrays.asList("listen colorful", "listen other", "start other", "stop colorful", "stop other")));
        assertEquals(5, calls.size());
    }

    @Test
    public void aResultWithoutDataLeavesNoValueOfAnEarlierOne() {
        // A reply carrying data is followed by a bare four-digit reply, and the earlier serial
        // must not remain as the value.
        manager.onResult("colorful", ReaderStandIn.SERIAL + "9000");
        manager.onResult("colorful", "6D00");
        assertNull(manager.getTrimmedValue());
    }

    /**
     * Records each call as "verb name" and passes its ResultListener out through the one-element
     * array, so the test can answer as that reader.
     */
    private static CardReader fake(final String name, final List<String> calls, final ResultListener[] listener) {
        return new CardReader() {
            public void setResultListener(ResultListener l) {
                listener[0] = l;
                calls.add("listen " + name);
            }

            public void transmit(String pin, String tm) {
                calls.add("transmit " + name);
            }

            public void start() {
                calls.add("start " + name);
            }

            public void stop() {
                calls.add("stop " + name);
            }

            public String getName() {
                return name;
            }
        };
    }

    /**
     * Keeps the latest card or PIN result map; tests wait for it to be non-null.
     */
    @Override
    public void onDataReceived(HashMap<String, String> data) {
        this.data = data;
    }

    @Override
    public void onStatusChanged(int status) {
        heard.add("status:" + status);
    }

    @Override
    public void onErrorCode(int code) {
        heard.add("error:" + code);
    }

    @Override
    public void onFailure() {
        heard.add("failure");
    }

    @Override
    public void onPlugged() {
        heard.add("plugged");
    }

    @Override
    public void onReady() {
        heard.add("ready");
    }
}
