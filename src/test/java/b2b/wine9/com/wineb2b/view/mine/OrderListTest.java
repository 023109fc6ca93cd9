/*
 * Tests of the order list and order detail screens for user 2, with the shop reset and the user
 * logged in before each test. The list is a ViewPager of fragments, each with a pull-to-refresh
 * list whose position 0 is a header. page waits for a tab's fragment to show a given number of
 * orders, and row maps an order index to its laid-out child. clickDialog presses a button of the
 * latest MaterialDialog, and orderOnServer reads an order back from the API. The tests cover
 * paging, tab switching, cancel, delete and buy-again confirmations, an HTTP error, and the detail
 * screen's goods, fees and actions.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.dao.CartAmount;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;
import b2b.wine9.com.wineb2b.view.payment.RePaymentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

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

/** Orders: user 2 has orders 1001-1006 (11, 11, 20, 30, 40, 0). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderListTest extends ShopTestBase {

    /**
     * Set by each test before page is used, since page searches this activity's fragments.
     */
    private OrderListActivity activity;

    @Before
    public void signIn() throws Exception {
        BuyerSession.freshShop();
        BuyerSession.login("13800000002");
    }

    private static void settle() {
        // Runs the main looper for 100 ms, covering posted and delayed work such as layout after
        // data arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Intent next() {
        // Takes the next intent started anywhere in the application and removes it, so each call
        // sees a new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Result<Order> orderOnServer(int orderId) throws Exception {
        return call(ApiLoader.newAPI().getOrderById(params("order", "getorderinfo", "uid", 2, "orderId", orderId)));
    }

    /** The list page of this tab, once its orders are shown. */
    private ListView page(final int tab, final int rows) throws Exception {
        // A one-element array lets the lambda store its result. The fragment is matched by its
        // position argument, and only once its view exists.
        final ListView[] list = new ListView[1];
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getArguments().getInt("position") == tab && f.getView() != null) {
                    list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.order_list)).getRefreshableView();
                }
            }
            // The adapter counts the header, so 4 orders give 5. Settling afterwards lets the rows
            // lay out.
            return list[0] != null && list[0].getAdapter().getCount() == rows + 1;
        });
        settle();
        return list[0];
    }

    /** The row of an order, shown in the list (position 0 is the pull header). */
    private static View row(ListView list, int position, int id) {
        // Adding 1 skips the header, and subtracting the first visible position turns a list
        // position into a child index. Order 3 with nothing scrolled is child 4.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition()).findViewById(id);
    }

    private static void clickDialog(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        settle();
    }

    @Test
    public void ordersByStatusTabArePagedAndOpen() throws Exception {
        activity = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("tab_index", 0)).setup().get();
        // Tab 0's first page holds 4 of the 6 orders: 1006 (status 0, 已取消) first and 1003 fourth.
        // Pulling up loads the other 2.
        ListView all = page(0, 4);
        assertEquals("已取消", ((TextView) row(all, 0, R.id.order_status)).getText().toString());
        assertTrue(((TextView) row(all, 3, R.id.order_no)).getText().toString().endsWith("1003"));
        Screens.pullUp((View) all.getParent());
        all = page(0, 6);

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Tab 1 holds the two status-11 orders, 1002 then 1001. Pay passes the order id as a
        // string, while the row at position 2 opens the detail with order_id as an int.
        ListView unpaid = page(1, 2);
        assertEquals("待付款", ((TextView) row(unpaid, 0, R.id.order_status)).getText().toString());
        row(unpaid, 0, R.id.action_gopay).performClick();
        Intent pay = next();
        assertEquals(RePaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1002", pay.getStringExtra("orderId"));
        unpaid.performItemClick(unpaid.getChildAt(2), 2, 0);
        Intent detail = next();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("order_id", 0));
    }

    @Test
    public void cancelDeleteAndBuyAgainAskFirst() throws Exception {
        // Without a tab_index extra the list opens on tab 0.
        activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView all = page(0, 4);
        // Row 3 is 1003 (status 20). The positive button here declines the cancel, so the status
        // stays 20. The negative one confirms it, setting status 0 and updating the row text in
        // place.
        row(all, 3, R.id.action_cancel).performClick(); // 1003
        clickDialog(DialogAction.POSITIVE); // "不要"
        assertEquals(20, orderOnServer(1003).getResult().get(0).getStatus());
        row(all, 3, R.id.action_cancel).performClick();
        clickDialog(DialogAction.NEGATIVE); // "继续"
        idleUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, orderOnServer(1003).getResult().get(0).getStatus());
        assertEquals("已取消", ((TextView) row(all, 3, R.id.order_status)).getText().toString());

        // Row 2 is 1004. Deleting it drops the adapter from 5 to 4, and the server then answers
        // that order with a result status of 201.
        row(all, 2, R.id.del_btn).performClick(); // 1004
        clickDialog(DialogAction.POSITIVE);
        idleUntil(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, all.getAdapter().getCount());
        assertEquals(201, orderOnServer(1004).getStatus());

        // Row 1 is 1005. Confirming buy again puts its goods, id 27, first in the cart.
        row(all, 1, R.id.action_payed).performClick(); // 1005
        assertEquals("是否再次购买", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        clickDialog(DialogAction.POSITIVE);
        idleUntil(() -> "商品已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        CartAmount cart = call(ApiLoader.newAPI().getCartList(params("cart", "getcartinfo", "uid", 2))).getResult().get(0);
        assertEquals(27, cart.getProductlist().get(0).getGoods().get(0).getGoods_id());
    }

    @Test
    public void anHttpErrorIsShownAsANetworkError() throws Exception {
        // The error is on before either screen opens. The toast is reset between them because
        // showedToast matches any toast shown since the last reset.
        serverAnswersHttpError();
        activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        idleUntil(() -> ShadowToast.showedToast("网络异常，请稍后重试"));
        assertTrue(ShadowToast.showedToast("网络异常，请稍后重试"));

        ShadowToast.reset();
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", 1004)).setup().get();
        idleUntil(() -> ShadowToast.showedToast("网络异常，请稍后重试"));
        assertTrue(ShadowToast.showedToast("网络异常，请稍后重试"));
        assertFalse(detail.isLoading());
    }

    @Test
    public void orderDetailShowsGoodsAndFeesAndActs() throws Exception {
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", 1004)).setup().get();
        // order is filled once the detail loads. Settling lets its goods list and fee rows lay out
        // before they are counted.
        idleUntil(() -> detail.order != null);
        settle();
        // Order 1004 shows 已确定, 1 goods row, 2 fee rows and the bank section; tapping the goods
        // opens the product.
        assertEquals("已确定", detail.statusView.getText().toString());
        ListView goods = (ListView) detail.findViewById(R.id.mlv_myorderinfo_detail_commoditylist);
        assertEquals(1, goods.getAdapter().getCount());
        RecyclerView fees = (RecyclerView) detail.findViewById(R.id.rv_order_reckon);
        assertEquals(2, fees.getAdapter().getItemCount());
        assertTrue(detail.findViewById(R.id.ll_myorderinfo_detail_bank).isShown());
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        assertEquals(ProductDetailActivity.class.getName(), next().getComponent().getClassName());

        final OrderDetailActivity unpaid = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", 1001)).setup().get();
        idleUntil(() -> unpaid.order != null);
        // In the detail, the negative button of the cancel dialog confirms, turning 1001 to 已取消.
        // Buy again is then confirmed with the positive button. The delete dialog's negative
        // button deletes, finishing the screen, and the server answers 201.
        unpaid.findViewById(R.id.action_cancel).performClick();
        clickDialog(DialogAction.NEGATIVE); // "继续"
        idleUntil(() -> "已取消".equals(unpaid.statusView.getText().toString()));
        assertEquals(0, orderOnServer(1001).getResult().get(0).getStatus());
        unpaid.findViewById(R.id.action_repay).performClick();
        clickDialog(DialogAction.POSITIVE);
        idleUntil(() -> "商品已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        unpaid.findViewById(R.id.action_del).performClick();
        clickDialog(DialogAction.NEGATIVE); // "删除"
        idleUntil(unpaid::isFinishing);
        assertEquals(201, orderOnServer(1001).getStatus());
    }
}
