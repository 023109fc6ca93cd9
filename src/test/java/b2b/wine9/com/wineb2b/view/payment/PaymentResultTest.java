/*
 * Checks the screens after checkout: the success screen built from an orderinfo bundle, the
 * failure screen that retries payment, and the repayment screen opened with an order id.
 * failureScreen fetches the methods the server offers for an order, keeps the requested codes and
 * starts PaymentErrorActivity with them, waiting until the order number shows. Retries are checked
 * through toasts and through the payment code the server then stores. The last test finishes and
 * destroys each screen before its handler gets a paid result, and expects no screen to start.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.dao.PayListInfo;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.view.main.MainActivity;
import b2b.wine9.com.wineb2b.view.mine.OrderDetailActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static b2b.wine9.com.wineb2b.BuyerSession.call;
import static b2b.wine9.com.wineb2b.BuyerSession.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens after checkout for user 2's unpaid orders 1001 (Alipay) and 1002 (WeChat).
 * Paid results exist only here: the test hands the screen's handler what a paid PayTask would return.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentResultTest extends ShopTestBase {

    /**
     * Passed as Message.obj to the screens' handlers in the last two tests.
     */
    private static final String PAID = "resultStatus={9000};memo={};result={}";

    @Before
    public void signIn() throws Exception {
        // Fresh shop data before each sign-in, so payment codes changed by one test do not carry
        // into the next.
        BuyerSession.freshShop();
        BuyerSession.login("13800000002");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String paymentCode(int orderId) throws Exception {
        return call(ApiLoader.newAPI().getOrderById(params("order", "getorderinfo", "uid", 2, "orderId", orderId)))
                .getResult().get(0).getPayment_code();
    }

    private static Intent next() {
        // Removes and returns the oldest started Intent not yet taken, or null when none is left,
        // so calls in sequence read starts in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ActivityController<PaymentErrorActivity> failureScreen(int orderId, String... codes) throws Exception {
        ArrayList<PayListInfo> payList = new ArrayList<>();
        // cid is empty because the methods are asked for an existing order, not cart rows. The
        // server's order of methods is kept here, and codes only filters.
        for (PayListInfo info : call(ApiLoader.newAPI().getPayList(params("order", "getpaylist", "uid", 2, "cid", "",
                "orderId", orderId))).getResult()) {
            if (java.util.Arrays.asList(codes).contains(info.getCode())) {
                payList.add(info);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentErrorActivity.class)
                .putExtra("orderId", orderId).putParcelableArrayListExtra("paylist", payList);
        // The controller is returned, not only the activity, so a test can drive pause, stop and
        // destroy itself.
        final ActivityController<PaymentErrorActivity> controller = Robolectric.buildActivity(PaymentErrorActivity.class, intent).setup();
        // The order number is filled in by a load; waiting until it ends with the id means that
        // load is done before any check.
        idleUntil(() -> text(controller.get(), R.id.txt_payment_error_orderNo).endsWith(String.valueOf(orderId)));
        return controller;
    }

    @Test
    public void successScreenShowsTheOrderAndLeadsOn() throws Exception {
        Bundle info = new Bundle();
        info.putString("prompt", "已选择银行汇款，确认到帐后会立即发货！");
        // Only the prompt and order id 1004 come from the bundle. The consignee 李娜 and the amount
        // ¥1584.00 checked below are loaded for that order.
        info.putInt("orderid", 1004);
        ActivityController<PaymentSuccessActivity> screen = Robolectric.buildActivity(PaymentSuccessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentSuccessActivity.class).putExtra("orderinfo", info)).setup();
        final PaymentSuccessActivity activity = screen.get();
        idleUntil(() -> text(activity, R.id.txt_payment_error_orderNo).endsWith("1004"));
        // pic_over here; the failure screen shows pic_lose in the same view.
        assertEquals(R.mipmap.pic_over, shadowOf(((ImageView) activity.findViewById(R.id.img_payment_error_state)).getDrawable()).getCreatedFromResId());
        assertEquals("已选择银行汇款，确认到帐后会立即发货！", text(activity, R.id.payment_error_hint));
        assertEquals("收货人：李娜", text(activity, R.id.txt_payment_error_orderName));
        assertEquals("¥1584.00", text(activity, R.id.txt_payment_error_money));

        activity.findViewById(R.id.txt_payment_error_btn1).performClick();
        Intent detail = next();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first button opens order detail with the bundle's id; the second goes to the main
        // screen and closes this one.
        assertEquals(1004, detail.getIntExtra("order_id", 0));
        activity.findViewById(R.id.txt_payment_error_btn2).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy(); // leaves EventBus
    }

    @Test
    public void failureScreenPaysAgainWithTheChosenMethod() throws Exception {
        PaymentErrorActivity activity = failureScreen(1001, "alipay", "weixin", "bank").get();
        assertEquals(R.mipmap.pic_lose, shadowOf(((ImageView) activity.findViewById(R.id.img_payment_error_state)).getDrawable()).getCreatedFromResId());
        // Alipay, first of the methods listed, starts checked. WeChat is shown and the
        // payment_default option is hidden.
        assertTrue(((RadioButton) activity.findViewById(R.id.payment_alipay)).isChecked());
        assertTrue(activity.findViewById(R.id.payment_wx).isShown());
        assertFalse(activity.findViewById(R.id.payment_default).isShown());

        activity.findViewById(R.id.txt_payment_error_btn2).performClick(); // Alipay: the stand-in answers unpaid
        idleUntil(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The Alipay attempt ends unpaid with this toast, and the screen stays open.
        assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.payment_wx).performClick();
        activity.findViewById(R.id.txt_payment_error_btn2).performClick();
        idleUntil(() -> !"订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast()); // the prepay took the amount (in fen)
        // After the WeChat attempt the progress dialog is closed, and the order's stored payment
        // code is already weixin.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("weixin", paymentCode(1001));
        assertFalse(activity.isFinishing());

        // Choosing payment_unmp and submitting closes the screen and stores bank as the order's
        // payment code.
        activity.findViewById(R.id.payment_unmp).performClick();
        activity.findViewById(R.id.txt_payment_error_btn2).performClick();
        idleUntil(activity::isFinishing);
        assertEquals("bank", paymentCode(1001));
    }

    @Test
    public void anUnpaidOrderIsPaidAgain() throws Exception {
        final RePaymentActivity activity = Robolectric.buildActivity(RePaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RePaymentActivity.class).putExtra("orderId", "1002")).setup().get();
        idleUntil(() -> text(activity, R.id.re_payment_order_no).endsWith("1002"));
        assertTrue(text(activity, R.id.re_payment_consignee_info).startsWith("收货人：李娜"));
        // Order 1002 is a WeChat order, so that method is preselected.
        assertTrue(((RadioButton) activity.findViewById(R.id.payment_wx)).isChecked());
        activity.findViewById(R.id.re_payment_submit).performClick();
        idleUntil(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.payment_alipay).performClick();
        activity.findViewById(R.id.re_payment_submit).performClick();
        idleUntil(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("alipay", paymentCode(1002));
        assertFalse(activity.isFinishing());

        // A message with what 1 and the paid string must finish the screen and start the success
        // screen for order 1002.
        activity.paymentHandler.sendMessage(Message.obtain(activity.paymentHandler, 1, PAID));
        idleUntil(activity::isFinishing);
        Intent success = next();
        assertEquals(PaymentSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(1002, success.getBundleExtra("orderinfo").getInt("orderid"));
    }

    @Test
    public void aPaidResultForALeftScreenIsDropped() throws Exception {
        ActivityController<PaymentErrorActivity> failure = failureScreen(1001, "alipay");
        failure.get().finish();
        failure.pause().stop().destroy();
        // Each paid message goes to a screen that is already finished and destroyed.
        failure.get().handler.sendMessage(Message.obtain(failure.get().handler, 0, PAID));

        ActivityController<RePaymentActivity> repay = Robolectric.buildActivity(RePaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RePaymentActivity.class).putExtra("orderId", "1001")).setup();
        repay.get().finish();
        repay.pause().stop().destroy();
        repay.get().paymentHandler.sendMessage(Message.obtain(repay.get().paymentHandler, 1, PAID));
        idleUntil(() -> true);
        // null means neither dropped result started any screen.
        assertNull(next());
    }
}
