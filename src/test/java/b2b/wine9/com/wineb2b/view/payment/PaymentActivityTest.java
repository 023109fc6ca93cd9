/*
 * Drives the checkout screen against a freshly reset test shop. checkout signs in and adds goods
 * to the cart through the API. It reads back the cart's row ids and the offered payment methods,
 * then starts PaymentActivity with the extras the cart passes. The tests choose an address,
 * payment method and invoice, submit, and check both the next screen's Intent and the order the
 * server stored. rememberAddress seeds the saved address before checkout, and order reads an order
 * back. The tall-screen qualifier gives the RecyclerView room to bind more rows at once, so
 * rowWith can find them.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.dao.CartAmount;
import b2b.wine9.com.wineb2b.model.dao.CartProduct;
import b2b.wine9.com.wineb2b.model.dao.Consignee;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.PayListInfo;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;
import b2b.wine9.com.wineb2b.view.mine.ConsigneeListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static b2b.wine9.com.wineb2b.BuyerSession.call;
import static b2b.wine9.com.wineb2b.BuyerSession.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout screen, started with the Intent the cart builds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class PaymentActivityTest extends ShopTestBase {

    private PaymentActivity activity;
    private RecyclerView list;

    @Before
    public void resetShop() throws Exception {
        // Each test starts from the shop's initial data, so carts and orders left by earlier tests
        // do not shift totals or row ids.
        BuyerSession.freshShop();
    }

    /** Signs in, fills the cart, and opens checkout for those rows with the offered methods of the given codes. */
    private void checkout(String phone, boolean forward, String codes, int... goods) throws Exception {
        int uid = BuyerSession.login(phone).getUser_id();
        for (int gid : goods) {
            // One unit per good id. goods may be empty, as in the global-order test, which then
            // checks out rows already in user 1's cart.
            call(ApiLoader.newAPI().addCart(params("cart", "addcart", "uid", uid, "gid", gid, "num", 1)));
        }
        StringBuilder recIds = new StringBuilder();
        // Only the first result entry's product list is read; its groups hold the cart rows.
        for (CartAmount.CartCategory group : call(ApiLoader.newAPI()
                .getCartList(params("cart", "getcartinfo", "uid", uid))).getResult().get(0).getProductlist()) {
            for (CartProduct p : group.getGoods()) {
                // A global checkout keeps only rows flagged isforward 1; otherwise every row is
                // kept. Ids are joined with a trailing comma, so rows 12 and 15 would give
                // "12,15,".
                if (!forward || p.getIsforward() == 1) {
                    recIds.append(p.getRec_id()).append(",");
                }
            }
        }
        ArrayList<PayListInfo> payList = new ArrayList<>();
        List<PayListInfo> offered = call(ApiLoader.newAPI().getPayList(params("order", "getpaylist", "uid", uid,
                "cid", recIds.toString(), "orderId", ""))).getResult();
        // Methods are added in the order of codes, not the server's order, and codes the server
        // does not offer are skipped. So "cod,alipay" puts cash on delivery first.
        for (String code : codes.split(",")) {
            for (PayListInfo info : offered) {
                if (info.getCode().equals(code)) {
                    payList.add(info);
                }
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
        intent.putExtra("rec_id_list", recIds.toString());
        intent.putExtra("isforward", forward);
        intent.putParcelableArrayListExtra("paylist", payList);
        // setup takes the activity through create, start and resume, so it is already loading the
        // preview when it is returned.
        activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_payment);
        // The test takes an enabled submit button to mean the preview has loaded. settle then
        // gives the main looper 100 ms for work still posted.
        idleUntil(() -> activity.findViewById(R.id.shopping_btn).isEnabled());
        settle();
    }

    /** The consignee as the address list hands it back (addr 3 of user 2). */
    private void chooseConsignee() {
        activity.findViewById(R.id.payment_consignee_address).performClick();
        // Clicking the address row must ask ConsigneeListActivity for a result. The reply is then
        // fed back through receiveResult, as that list would send it.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConsigneeListActivity.class.getName(), asked.getComponent().getClassName());
        Consignee consignee = new Consignee();
        consignee.setAddr_id(3);
        consignee.setUser_id(2);
        consignee.setConsignee("李强");
        consignee.setPhone_mob("13900000002");
        consignee.setRegion_name("广东省 广州市 天河区");
        consignee.setAddress("天河路385号仓库2号门");
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("ConsigneesAddress", consignee));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View rowWith(String text) {
        return BuyerSession.findByText(list, text);
    }

    /** Submits and waits for the next screen; returns its Intent. */
    private Intent submit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.shopping_btn).performClick();
        final Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the Intent it polls for. getNextStartedActivity
        // removes what it returns, so the earlier clear makes sure the Intent comes from this
        // submit.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void rememberAddress(int uid, int addrId) {
        // Mode 0 is private, and commit writes synchronously, so the address is in place before
        // checkout opens. File and key match what choosing a consignee saves, as the first test
        // checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_" + uid, 0).edit().putInt("addr_id", addrId).commit();
    }

    private static Order order(int uid, int orderId) throws Exception {
        return call(ApiLoader.newAPI().getOrderById(params("order", "getorderinfo", "uid", uid, "orderId", orderId)))
                .getResult().get(0);
    }

    @Test
    public void checkoutShowsThePreviewAndTakesTheBuyersChoices() throws Exception {
        checkout("13800000002", false, "alipay,weixin,bank,cod", 7, 28);
        assertEquals("合计：¥1982.41", text(R.id.shopping_priceCount));
        assertTrue(rowWith("(上海直营仓)") != null && rowWith("(宁波保税仓)") != null);
        ((View) rowWith("山东烟台赤霞珠经典干红葡萄酒 2010").getParent().getParent()).performClick();
        // The clickable row sits two parents above the title text; clicking it opens product
        // detail for gid 7.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("gid", 0));

        // With no saved address for user 2 in this test, the choose-address prompt is shown.
        assertTrue(activity.findViewById(R.id.txt_payment_consignee_choose).isShown());
        chooseConsignee();
        idleUntil(() -> "收货人：李强".equals(text(R.id.txt_payment_consignee_info)));
        // Choosing the consignee also saves its addr_id, 3, under user_2.
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("user_2", 0).getInt("addr_id", 0));

        activity.findViewById(R.id.payment_info_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView names = (ListView) popup.getContentView().findViewById(R.id.logistics_edittext_listview);
        // The popup lists the methods in the order of the codes given: alipay, weixin, bank, cod.
        // Position 2 is therefore bank, shown as 银行转账.
        names.performItemClick(null, 2, 2);
        assertEquals("银行转账", text(R.id.payment_info_text));
        activity.findViewById(R.id.rl_open_btn).performClick();
        assertTrue(activity.findViewById(R.id.rl_open_content).isShown());
        // A personal invoice, which must come back as inv_type 个人 on the stored order.
        activity.findViewById(R.id.rbtn_invoice_person).performClick();
        ((EditText) activity.findViewById(R.id.payment_invoice_content)).setText("办公用品");
        ((EditText) activity.findViewById(R.id.payment_remarks)).setText("请周末送货");

        Intent next = submit();
        assertEquals(PaymentSuccessActivity.class.getName(), next.getComponent().getClassName());
        Bundle info = next.getBundleExtra("orderinfo");
        // Bank transfer leads to the success screen with a bank-specific prompt in the orderinfo
        // bundle.
        assertEquals("已选择银行汇款，确认到帐后会立即发货！", info.getString("prompt"));
        Order order = order(2, info.getInt("orderid"));
        assertEquals("bank", order.getPayment_code());
        assertEquals("李强", order.getConsignee());
        assertEquals("请周末送货", order.getPostscript());
        assertEquals("个人", order.getInv_type());
        assertEquals("办公用品", order.getInv_payee());
    }

    @Test
    public void alipayAndWeChatEndOnTheFailureScreen() throws Exception {
        rememberAddress(2, 2);
        checkout("13800000002", false, "alipay,bank", 7);
        Intent next = submit();
        // Even on the failure screen the order exists, and its stored payment code is the chosen
        // method.
        assertEquals(PaymentErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alipay", order(2, next.getIntExtra("orderId", 0)).getPayment_code());

        checkout("13800000002", false, "weixin,alipay", 28);
        next = submit();
        assertEquals(PaymentErrorActivity.class.getName(), next.getComponent().getClassName());
        // WeChat is not installed under the test runtime, so the WeChat attempt ends with this
        // toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("weixin", order(2, next.getIntExtra("orderId", 0)).getPayment_code());
    }

    @Test
    public void globalAndCashOnDeliveryOrdersEndOnTheSuccessScreen() throws Exception {
        rememberAddress(1, 1);
        // No goods are added, so user 1's global rows must already be in the cart. The total is
        // labelled as an estimate.
        checkout("13800000001", true, "alipay,weixin,bank,cod");
        assertEquals("预估总价：¥1464.41", text(R.id.shopping_priceCount));
        Intent next = submit();
        assertEquals(PaymentSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The global order reaches the success screen with the default hint rather than a
        // method-specific prompt, even with alipay listed first.
        assertEquals(activity.getString(R.string.payment_default_hint), next.getBundleExtra("orderinfo").getString("prompt"));

        rememberAddress(2, 2);
        checkout("13800000002", false, "cod,alipay", 7); // shows and sends the first offered method
        assertEquals("货到付款", text(R.id.payment_info_text));
        next = submit();
        assertEquals(PaymentSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cod", order(2, next.getBundleExtra("orderinfo").getInt("orderid")).getPayment_code());
    }

    @Test
    public void aRefusedCallClosesItsDialog() throws Exception {
        rememberAddress(2, 1); // someone else's address: the server refuses the order
        checkout("13800000002", false, "alipay", 7);
        activity.findViewById(R.id.shopping_btn).performClick();
        // The progress dialog shows while the refused request runs and must be closed once the
        // refusal toast appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Removes cart row 3 of user 2 directly on the server, so the preview the screen asks for
        // next is refused.
        call(ApiLoader.newAPI().deleteCart(params("cart", "dropcart", "uid", 2, "cid", "3")));
        chooseConsignee(); // the preview is asked again, and refused: the cart row is gone
        idleUntil(() -> "请选择要结算的商品".equals(ShadowToast.getTextOfLatestToast()));
        // After the second refusal, none of the dialogs shown during the test may still be open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
