/*
 * Runs the swipe-and-PIN page SwipePinView inside the a_2 activity, started through
 * com.unionpay.a_2.a, with ReaderStandIn as the reader and PayServer recording payments and result
 * queries. start builds the host from the intent the caller fired and finds the page by walking
 * the view tree. shown and waitShown locate visible text, alert reads the latest non-progress
 * dialog, and submit fills and sends the PIN form. Some tests drive the page through
 * ReaderStandIn, while others add a hand-made CardReader and call the page's callbacks directly.
 * DeviceManager is released after each test so no reader carries over.
 */
package com.unionpay.mobile.android.swipepin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeza.LormeZaController;
import com.lormeza.ReaderStandIn;
import com.unionpay.b.PayServer;
import com.unionpay.b.a_2;
import com.unionpay.mobile.android.device.DeviceManager;
import com.unionpay.mobile.android.device.ResultListener;
import com.unionpay.mobile.android.device.callback.CardReader;
import com.unionpay.mobile.android.strings.UiStrings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The swipe-and-PIN page in its host, started as PaymentActivity starts the plug-in, with the
 * reader stand-in on the headset jack and the payment server stand-in behind the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipePinViewTest {
    /**
     * The order number the caller passes; start checks that it arrives as the tn extra.
     */
    private static final String TN = "201601011200000000001";
    /**
     * The reader label that tip() formats into the UiStrings tip texts.
     */
    private static final String LABEL = "音频刷卡器";
    private final Application app = RuntimeEnvironment.getApplication();
    private ReaderStandIn reader;
    private ActivityController<a_2> host;
    private SwipePinView page;

    @Before
    public void setUp() {
        // PayServer's record maps are static, so they are emptied for each test.
        PayServer.payments.clear();
        PayServer.queries.clear();
        // Not plugged here; tests call plug(true) when the reader should be present.
        reader = new ReaderStandIn(app);
    }

    @After
    public void tearDown() {
        DeviceManager.getInstance().release();
    }

    /** PaymentActivity's call, then the host it starts. */
    private void start() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // Starts a_2 for a result from a plain caller activity; the intent it fired is then used
        // to build and set up the host, so the host sees the same extras.
        com.unionpay.a_2.a(caller, a_2.class, null, null, TN, "");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(TN, intent.getStringExtra("tn"));
        host = Robolectric.buildActivity(a_2.class, intent).setup();
        // The first SwipePinView in a depth-first walk of the window, or null when the page is not
        // in the tree.
        page = find(root(), SwipePinView.class);
    }

    private View root() {
        return host.get().getWindow().getDecorView();
    }

    /**
     * Depth-first, checking a view before its children and returning the first match; for a view
     * that is not a ViewGroup the loop ends at once.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text view showing this text, or null. */
    private static TextView shown(View view, String text) {
        // Only a TextView that isShown and whose text matches exactly counts, so hidden or partly
        // matching views are skipped. Button extends TextView, so tests can click what this
        // returns.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void waitShown(String text) {
        // Polls through ReaderStandIn.waitFor until such a view appears.
        ReaderStandIn.waitFor(() -> shown(root(), text) != null);
    }

    private static String tip(String format) {
        return String.format(format, LABEL);
    }

    private static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so a showing progress dialog is excluded to leave
        // only message alerts; a latest dialog that is no longer showing also gives null.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    private void confirm() {
        // Idling the main looper runs any work the click queued before the test goes on.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Swipes a good card: the PIN form of the server's rules shows. */
    private void toPinForm() {
        reader.plug(true);
        start();
        waitShown("确认付款");
    }

    private void submit(String pin, boolean accept) {
        // The PIN goes into the EditText inside pinInput; the agreement box is clicked only when
        // its state differs from accept.
        find(page.pinInput, EditText.class).setText(pin);
        if (accept != find(page, CheckBox.class).isChecked()) {
            find(page, CheckBox.class).performClick();
        }
        TextView button = shown(root(), "确认付款");
        // The confirm button must be enabled once a PIN is typed; before that it is disabled, as
        // the PIN test checks.
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private long receivers(String action) {
        // Counts receivers registered on the application whose filter has this action.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(action)).count();
    }

    @Test
    public void theReaderIsDetectedAndTheSwipeArmed() {
        // noCard keeps the plugged reader waiting, so the swipe tip stays up instead of the PIN
        // form.
        reader.noCard = true;
        start();
        waitShown(tip(UiStrings.current.connectReaderTip));
        reader.plug(true);
        waitShown(tip(UiStrings.current.swipeCardTip));
        reader.plug(false);
        waitShown(tip(UiStrings.current.connectReaderTip));
    }

    @Test
    public void aGoodSwipeBringsThePinFormAfterABadOne() {
        reader.badCard = true;
        // With badCard set the PIN form is still expected, and the card fields the page keeps
        // carry the masked PAN.
        toPinForm();
        assertNotNull(find(page.pinInput, EditText.class));
        assertNotNull(shown(root(), "《刷卡支付服务协议》"));
        assertEquals(ReaderStandIn.MASKED_PAN, page.cardFields.get("maskedPAN"));
    }

    /**
     * A reader that answers at once and notes what it is asked; its data the test hands to the
     * page as a reader does.
     */
    private static void addReaderNoting(final List<String> heard) {
        DeviceManager.getInstance().addReader(new CardReader() {
            public void setResultListener(ResultListener listener) {
                // Answers with the serial and 9000 as soon as the manager hands over its listener,
                // so the page sees a ready reader without ReaderStandIn.
                listener.onResult("colorful", ReaderStandIn.SERIAL + "9000");
            }

            public void transmit(String pin, String tm) {
                heard.add(pin + " " + tm);
            }

            public void start() {
                heard.add("start");
            }

            public void stop() {
            }

            public String getName() {
                return "colorful";
            }
        });
    }

    @Test
    public void blankCardFieldsAndAMissingPinBlockShowTheirErrors() {
        final List<String> heard = new ArrayList<String>();
        addReaderNoting(heard);
        start();
        HashMap<String, String> card = new HashMap<String, String>();
        card.put("maskedPAN", ReaderStandIn.MASKED_PAN);
        card.put("encTrack2", " ");
        // An encTrack2 of a single blank counts as missing: the fail tip shows and the reader is
        // started a second time.
        page.onDataReceived(card);
        assertNotNull(shown(root(), UiStrings.current.swipeFailTip));
        assertEquals(Arrays.asList("start", "start"), heard);

        card.put("encTrack2", ReaderStandIn.ENC_TRACK2);
        // With a real encTrack2 and a tm the PIN form shows, and submitting sends the PIN and tm
        // to the reader's transmit.
        card.put("tm", "20160101120000");
        page.onDataReceived(card);
        waitShown("确认付款");
        submit("123456", true);
        assertEquals("123456 20160101120000", heard.get(2));
        // A reply with only tm and no PIN block gives the PIN error alert.
        page.onDataReceived(new HashMap<String, String>(Collections.singletonMap("tm", "20160101120000")));
        assertEquals(tip(UiStrings.current.pinErrorMessage), alertMessage());
    }

    @Test
    public void aRulesReplyWithoutRulesReadsTheCardAgainAndTakesTheNextCard() {
        final List<String> heard = new ArrayList<String>();
        addReaderNoting(heard);
        start();
        // the page has sent the rules request of a read card
        page.step = 3;
        // An empty JSON object as the rules reply makes the page start the reader again; the next
        // card, with a masked PAN and tm, then brings up the form.
        page.onJsonReceived(new JSONObject());
        assertEquals(Arrays.asList("start", "start"), heard);
        HashMap<String, String> card = new HashMap<String, String>();
        card.put("maskedPAN", ReaderStandIn.MASKED_PAN);
        card.put("tm", "20160101120000");
        page.onDataReceived(card);
        shadowOf(getMainLooper()).idle();
        assertNotNull(shown(root(), "确认付款"));
    }

    @Test
    public void thePinIsCheckedEncryptedOnTheReaderAndSubmitted() throws Exception {
        toPinForm();
        // Before any PIN is typed the button is disabled; after that, a short PIN and an unticked
        // agreement each give their own alert and make no payment.
        assertFalse(shown(root(), "确认付款").isEnabled());
        submit("123", true);
        assertEquals("请输入6位数字银行卡密码", alertMessage());
        confirm();
        submit("123456", false);
        assertEquals("请先阅读并同意《刷卡支付服务协议》", alertMessage());
        confirm();
        assertTrue(PayServer.payments.isEmpty());
        // The full submit is expected to reach PayServer once, with the reader's PIN block, serial
        // and card fields and the card's tm as submit_time; sp_id and carrier_tp are fixed values
        // the test expects.
        submit("123456", true);
        ReaderStandIn.waitFor(() -> PayServer.payments.size() == 1);
        JSONObject paid = PayServer.payments.values().iterator().next();
        assertEquals(ReaderStandIn.PIN_BLOCK, paid.getString("pin"));
        assertEquals(ReaderStandIn.SERIAL, paid.getString("csn"));
        assertEquals(ReaderStandIn.MASKED_PAN, paid.getString("pan"));
        assertEquals(ReaderStandIn.ENC_TRACK2, paid.getString("track2_data"));
        assertEquals(page.cardFields.get("tm"), paid.getString("submit_time"));
        assertEquals("8889", paid.getString("sp_id"));
        assertEquals("3", paid.getString("carrier_tp"));
    }

    @Test
    public void aPinCommandTheBusyReaderCannotTakeShowsThePinError() {
        toPinForm();
        // noCard followed by startReader leaves the controller busy waiting for a swipe, so the
        // PIN command cannot run and the page shows the PIN error without paying.
        reader.noCard = true;
        DeviceManager.getInstance().startReader();
        ReaderStandIn.waitFor(() -> LormeZaController.getInstance().getState() != LormeZaController.LormeZaState.STATE_IDLE);
        submit("123456", true);
        assertEquals(tip(UiStrings.current.pinErrorMessage), alertMessage());
        assertTrue(PayServer.payments.isEmpty());
    }

    @Test
    public void theResultQueryEndsUnpaidAndTheHostFinishesWithFail() {
        toPinForm();
        submit("123456", true);
        ReaderStandIn.waitFor(() -> PayServer.payments.size() == 1);
        // Advances the main looper in 3-second steps, at most 30 times, until an alert shows; by
        // then PayServer is expected to have counted 20 result queries for the order.
        for (int i = 0; i < 30 && alert() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals("暂未查到支付结果，请稍后在订单中查看", alertMessage());
        assertEquals(Integer.valueOf(20), PayServer.queries.values().iterator().next());
        // The host stays open until the alert is confirmed, then finishes with RESULT_OK and a
        // pay_result of fail.
        assertFalse(host.get().isFinishing());
        confirm();
        assertTrue(host.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host.get()).getResultCode());
        assertEquals("fail", shadowOf(host.get()).getResultIntent().getStringExtra("pay_result"));
    }

    @Test
    public void theProtocolLinkHidesTheKeyboardAndOpensTheProtocol() {
        toPinForm();
        EditText pin = find(page.pinInput, EditText.class);
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is raised first so that hiding it on the link click can be seen.
        keyboard.showSoftInput(pin, 0);
        shown(root(), "《刷卡支付服务协议》").performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The link opens a chooser titled with the protocol name, which wraps a view intent for
        // the protocol page.
        Intent chooser = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("《刷卡支付服务协议》", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost/upay/protocol.html", view.getDataString());
    }

    @Test
    public void theIndicatorOpensTheReaderPageAndBackOnTheSwipeTheCardIsReadAgain() {
        reader.plug(true);
        reader.noCard = true;
        start();
        waitShown(UiStrings.current.readerHelpText);
        // The reader help text opens the reader page: SwipePinView leaves the tree and the
        // controller is released, so getInstance throws. Going back with a card ready reads it
        // again, up to the form.
        shown(root(), UiStrings.current.readerHelpText).performClick();
        assertNotNull(shown(root(), "返回刷卡"));
        assertNull(find(root(), SwipePinView.class));
        assertThrows(IllegalStateException.class, LormeZaController::getInstance);
        reader.noCard = false;
        shown(root(), "返回刷卡").performClick();
        waitShown("确认付款");
    }

    @Test
    public void leavingThePageReleasesTheReader() {
        reader.plug(true);
        reader.noCard = true;
        start();
        waitShown(tip(UiStrings.current.swipeCardTip));
        assertTrue(receivers(Intent.ACTION_HEADSET_PLUG) > 0 && receivers("com.bbpos.lormeza.INCOMING_CALL") > 0);
        // Pausing the host must unregister both the headset and incoming-call receivers and
        // release the controller.
        host.pause();
        assertEquals(0, receivers(Intent.ACTION_HEADSET_PLUG) + receivers("com.bbpos.lormeza.INCOMING_CALL"));
        assertThrows(IllegalStateException.class, LormeZaController::getInstance);
    }
}
