/*
 * Drives the cart tab of a real MainActivity under Robolectric against the shop server behind
 * ApiLoader. Each test starts from a fresh shop, may log a buyer in by phone and add goods through
 * the API, and then calls openCart. After that it clicks rows and checks texts, toasts, started
 * intents, and quantities read back from the server rather than from the screen. openCart sets the
 * shared activity and list fields, and every row, total and shown helper reads them, so it must
 * run first. Every screen it builds is kept in opened and torn down after the test.
 */
package b2b.wine9.com.wineb2b.view.cart;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.dao.CartAmount;
import b2b.wine9.com.wineb2b.model.dao.CartProduct;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.main.MainActivity;
import b2b.wine9.com.wineb2b.view.mine.CollectListActivity;
import b2b.wine9.com.wineb2b.view.payment.PaymentActivity;
import b2b.wine9.com.wineb2b.view.register.AuthActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static b2b.wine9.com.wineb2b.BuyerSession.call;
import static b2b.wine9.com.wineb2b.BuyerSession.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab: user 1 (level 1) holds goods 28 (global) and 7 (domestic, 2 pieces). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CartFragmentTest extends ShopTestBase {

    /**
     * A test may open the cart several times (checkOutByUserState opens it three times). activity
     * and list always point to the newest screen, and this list keeps every controller so that
     * none is left registered.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void resetShop() throws Exception {
        BuyerSession.freshShop();
    }

    /** The main screens leave EventBus, as when the app closes them. */
    @After
    public void closeScreens() {
        for (ActivityController<MainActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds and fully sets up MainActivity, then taps the third bottom tab. It waits until either
     * the login prompt is visible or the cart's RecyclerView exists with an adapter. The settle
     * afterwards gives the rows a layout pass, so row() can find their view holders.
     */
    private void openCart() throws Exception {
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
        activity = opened.get(opened.size() - 1).get();
        activity.findViewById(R.id.bottom_ll3).performClick();
        // The second condition assigns list as a side effect. When signed out it never does, so
        // list keeps its previous value, which is null in a fresh test.
        idleUntil(() -> shown(R.id.fragment_cart_please_login)
                || (list = (RecyclerView) activity.findViewById(R.id.rv_fragment_cart)) != null && list.getAdapter() != null);
        settle();
    }

    /** Runs what is due on the main looper, the next layout pass included. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private boolean shown(int id) {
        View v = activity.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out. The class's
     * h1600dp qualifier gives a tall screen for these carts.
     */
    private View row(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String total() {
        return text(activity.findViewById(R.id.shopping_priceCount));
    }

    /**
     * Pops the next intent the application started, or null if there is none. Each call consumes
     * one intent, so a test reads each start exactly once.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the cart from the server, not from the screen, by scanning every group of the first
     * result. It returns 0 when the goods is absent, so 0 means deleted or never added.
     */
    private static int quantityOnServer(int uid, int goodsId) throws Exception {
        CartAmount cart = call(ApiLoader.newAPI().getCartList(params("cart", "getcartinfo", "uid", uid))).getResult().get(0);
        for (CartAmount.CartCategory group : cart.getProductlist()) {
            for (CartProduct goods : group.getGoods()) {
                if (goods.getGoods_id() == goodsId) {
                    return goods.getQuantity();
                }
            }
        }
        return 0;
    }

    /**
     * Adds one piece on the server before the cart is opened, so the opened screen already shows
     * the goods.
     */
    private static void addToCart(int uid, int goodsId) throws Exception {
        call(ApiLoader.newAPI().addCart(params("cart", "addcart", "uid", uid, "gid", goodsId, "num", 1)));
    }

    /**
     * Setting the text alone commits nothing. The Done action fires the row's editor listener, as
     * a keyboard would.
     */
    private void typeQuantity(int position, String value) {
        EditText edit = (EditText) row(position, R.id.shopping_item_number_edit);
        edit.setText(value);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void signedOutShowsTheLoginPrompt() throws Exception {
        openCart();
        assertTrue(shown(R.id.fragment_cart_please_login));
        activity.findViewById(R.id.btn_please_login).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void emptyCartGoesOnToFavourites() throws Exception {
        BuyerSession.login("13800000002");
        openCart();
        assertTrue(shown(R.id.fragment_cart_is_null));
        activity.findViewById(R.id.shopping_selectWine).performClick();
        assertEquals(CollectListActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Each group takes three rows: its title, its goods, and its amount. Global is rows 0–2 and
     * domestic is 3–5, so 6 rows in all. The total is 1188 + 996 = 2184, and the domestic 996 is
     * for 2 pieces, 498 each.
     */
    @Test
    public void groupsShowTheirGoodsAndTotals() throws Exception {
        BuyerSession.login("13800000001");
        openCart();
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("全球采购", text(row(0, R.id.txt_item_shopping_ctag_name)));
        assertEquals("法国波尔多AOC干红葡萄酒 2012", text(row(1, R.id.shopping_item_name)));
        assertEquals("¥1188.00", text(row(2, R.id.txt_fragment_cartlist_amount_value)));
        assertEquals("国内现货", text(row(3, R.id.txt_item_shopping_ctag_name)));
        assertEquals("2", text(row(4, R.id.shopping_item_number_edit)));
        assertEquals("¥996.00", text(row(5, R.id.txt_fragment_cartlist_amount_value)));
        assertEquals("¥2184.00", total());
    }

    /**
     * The beer joins the domestic group as row 5, and that group's amount moves to row 6. Raising
     * goods 7 from 2 to 3 gives 3 × 498 = 1494, and 1830 − 1494 leaves 336 for the 2 beers. The
     * total becomes 1188 + 1830 = 3018.
     */
    @Test
    public void quantityChangesGoThroughTheServer() throws Exception {
        BuyerSession.login("13800000001");
        addToCart(1, 27); // beer: at least 2 a time
        openCart();
        row(4, R.id.shopping_item_add).performClick();
        idleUntil(() -> "3".equals(text(row(4, R.id.shopping_item_number_edit))));
        assertEquals(3, quantityOnServer(1, 7));
        assertEquals("¥1830.00", text(row(6, R.id.txt_fragment_cartlist_amount_value)));
        assertEquals("¥3018.00", total());

        // The beer is already at its minimum of 2, so minus is refused locally with a toast and
        // the server keeps 2.
        row(5, R.id.shopping_item_sub).performClick();
        settle();
        assertEquals("不能少于起订量", ShadowToast.getTextOfLatestToast());
        assertEquals(2, quantityOnServer(1, 27));

        // A typed 1 is below the minimum and the field falls back to 2. A typed 4 is accepted and
        // sent, so the test waits for the server to hold it.
        typeQuantity(5, "1");
        assertEquals("2", text(row(5, R.id.shopping_item_number_edit)));
        typeQuantity(5, "4");
        idleUntil(() -> quantityOnServer(1, 27) == 4);
        assertEquals(4, quantityOnServer(1, 27));

        // the server refuses (the row is gone there): the old quantity comes back
        call(ApiLoader.newAPI().deleteCart(params("cart", "dropcart", "uid", 1, "cid", "2")));
        // Row 1 is goods 28. Its reply is refused, and the field must return to the 1 it showed
        // before.
        typeQuantity(1, "3");
        idleUntil(() -> "1".equals(text(row(1, R.id.shopping_item_number_edit))));
        assertEquals("1", text(row(1, R.id.shopping_item_number_edit)));
    }

    /**
     * One checked goods row gives that row's 1188. Check-all gives 1188 + 996 = 2184. Unchecking
     * the global title row (row 0) drops its goods, leaving 996, and also clears the check-all
     * box.
     */
    @Test
    public void selectionDrivesTheTotal() throws Exception {
        BuyerSession.login("13800000001");
        openCart();
        row(1, R.id.rl_shopping_item_chk).performClick();
        assertEquals("¥1188.00", total());
        activity.findViewById(R.id.rl_shopping_bottom_checkall).performClick();
        settle();
        assertEquals("¥2184.00", total());
        assertTrue(((CheckBox) row(4, R.id.chk_shopping_item)).isChecked());
        row(0, R.id.rl_shopping_item_chk).performClick();
        settle();
        assertEquals("¥996.00", total());
        assertFalse(((CheckBox) activity.findViewById(R.id.chk_shopping_buttom)).isChecked());
    }

    /**
     * With three groups of three rows each, the title rows are at 0, 3 and 6. Checking two of the
     * three titles must leave check-all unchecked, and only the third one checks it.
     */
    @Test
    public void twoOfThreeGroupsAreNotAll() throws Exception {
        BuyerSession.login("13800000001");
        addToCart(1, 30); // a second bonded warehouse: three groups
        openCart();
        CheckBox all = (CheckBox) activity.findViewById(R.id.chk_shopping_buttom);
        row(0, R.id.rl_shopping_item_chk).performClick();
        settle();
        row(3, R.id.rl_shopping_item_chk).performClick();
        settle();
        assertFalse(all.isChecked());
        row(6, R.id.rl_shopping_item_chk).performClick();
        settle();
        assertTrue(all.isChecked());
    }

    /**
     * Checkout is tapped and the screen is destroyed at once, before the pay-list reply arrives.
     * The loop then runs the main looper for about 25 × 20 ms so the late reply is handled, and
     * the test expects no screen to be started by it.
     */
    @Test
    public void aPayListAfterTheScreenClosedOpensNothing() throws Exception {
        BuyerSession.login("13800000002");
        addToCart(2, 7);
        openCart();
        activity.findViewById(R.id.shopping_btn).performClick();
        opened.remove(0).pause().stop().destroy();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(null, next());
    }

    /**
     * In edit mode a tap on a goods row's hover area checks the row; outside edit mode the same
     * tap opens the detail (see goodsRowOpensItsDetail). Delete with nothing checked only toasts.
     * The checked row 0 (goods 7) is collected and then deleted, and a swipe-delete removes the
     * next row 0 (goods 28). Goods 2 stays on the server.
     */
    @Test
    public void editModeDeletesAndCollects() throws Exception {
        BuyerSession.login("13800000002");
        addToCart(2, 7);
        addToCart(2, 28);
        addToCart(2, 2);
        openCart();
        assertEquals(3, list.getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.action_sc_choicemode_edit);
        settle();
        assertTrue(shown(R.id.rl_shoppingitem_edit));
        assertFalse(shown(R.id.rl_shoppingitem_payment));
        activity.findViewById(R.id.txt_shoppingitem_delete).performClick();
        assertEquals("请先勾选想删除的商品", ShadowToast.getTextOfLatestToast());

        row(0, R.id.rl_item_shopping_hover).performClick();
        activity.findViewById(R.id.txt_shoppingitem_collect).performClick();
        idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.txt_shoppingitem_delete).performClick();
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        row(0, R.id.img_swipe_delete).performClick();
        idleUntil(() -> quantityOnServer(2, 28) == 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, quantityOnServer(2, 7));
        assertEquals(1, quantityOnServer(2, 2));

        // The button that leaves edit mode is found by its text, and leaving swaps the bottom bar
        // back to payment.
        BuyerSession.findByText(activity.getWindow().getDecorView(), "完成").performClick();
        settle();
        assertTrue(shown(R.id.rl_shoppingitem_payment));
        assertFalse(shown(R.id.rl_shoppingitem_edit));
    }

    @Test
    public void goodsRowOpensItsDetail() throws Exception {
        BuyerSession.login("13800000001");
        openCart();
        // Outside edit mode the same hover area opens the goods' detail page, and the goods id
        // travels as the "gid" extra.
        row(1, R.id.rl_item_shopping_hover).performClick();
        Intent intent = next();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(28, intent.getIntExtra("gid", 0));
    }

    /**
     * The checkout button depends on the buyer. A level-2 buyer being verified sees a
     * non-clickable 认证中. A level-2 buyer who is not verified is sent to AuthActivity. Level 1 with
     * goods in both groups first chooses a group in a dialog, and China picks the domestic one.
     * Each login opens a new cart screen; the older ones stay in opened until the test ends.
     */
    @Test
    public void checkOutByUserState() throws Exception {
        BuyerSession.login("13800000005"); // level 2, being verified
        addToCart(5, 7);
        openCart();
        assertEquals("认证中", text(activity.findViewById(R.id.shopping_btn)));
        assertFalse(activity.findViewById(R.id.shopping_btn).isClickable());

        BuyerSession.login("13800000003"); // level 2, not verified
        addToCart(3, 7);
        openCart();
        activity.findViewById(R.id.shopping_btn).performClick();
        assertEquals(AuthActivity.class.getName(), next().getComponent().getClassName());

        BuyerSession.login("13800000001"); // level 1, global and domestic goods
        openCart();
        activity.findViewById(R.id.shopping_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbtn_dialog_select_china).performClick();
        dialog.findViewById(R.id.btn_dialog_select_payment).performClick();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = next()) != null);
        assertEquals(PaymentActivity.class.getName(), started[0].getComponent().getClassName());
        // The payment screen gets the checked records as the string "1,", not as a forwarded
        // order, together with a pay list of 4 entries.
        assertEquals("1,", started[0].getStringExtra("rec_id_list"));
        assertFalse(started[0].getBooleanExtra("isforward", true));
        assertEquals(4, started[0].getParcelableArrayListExtra("paylist").size());

        // With the stored user cleared, the screen that is already open sends checkout to the
        // login page.
        UserStorage.clearUser();
        activity.findViewById(R.id.shopping_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Plus on goods 7 (row 4) and a swipe-delete of goods 28 (row 1) run before either reply
     * arrives. The delete removes the whole global group, so goods 7 moves to row 1 and the list
     * shrinks to 3 rows. The late quantity reply must then land on row 1, and the total becomes 3
     * × 498 = 1494.
     */
    @Test
    public void aQuantityReplyAfterADeleteUpdatesItsOwnRow() throws Exception {
        BuyerSession.login("13800000001");
        openCart();
        row(4, R.id.shopping_item_add).performClick();
        row(1, R.id.img_swipe_delete).performClick();
        idleUntil(() -> quantityOnServer(1, 7) == 3 && quantityOnServer(1, 28) == 0);
        idleUntil(() -> "3".equals(text(row(1, R.id.shopping_item_number_edit))));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3", text(row(1, R.id.shopping_item_number_edit)));
        assertEquals("¥1494.00", total());
    }

    /**
     * The global group is checked through its title and then its only goods row is deleted, so a
     * selection remains with no goods under it. Collect and delete must then behave as if nothing
     * were checked. Afterwards check-all (which also checks titles) and delete empty the cart.
     */
    @Test
    public void aSelectionLeftWithoutGoodsDoesNotThrow() throws Exception {
        BuyerSession.login("13800000001");
        openCart();
        row(0, R.id.rl_shopping_item_chk).performClick(); // the global group, then its only row goes
        settle();
        row(1, R.id.img_swipe_delete).performClick();
        settle();
        shadowOf(activity).clickMenuItem(R.id.action_sc_choicemode_edit);
        activity.findViewById(R.id.txt_shoppingitem_collect).performClick();
        assertEquals("请先勾选想收藏的商品", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.txt_shoppingitem_delete).performClick();
        assertEquals("请先勾选想删除的商品", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_shopping_bottom_checkall).performClick(); // all, titles too
        activity.findViewById(R.id.txt_shoppingitem_delete).performClick();
        idleUntil(() -> quantityOnServer(1, 7) == 0);
        assertTrue(shown(R.id.fragment_cart_is_null));
    }
}
