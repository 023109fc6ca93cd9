/*
 * Robolectric tests for the promotion screen. The first test logs in and waits for the main
 * screen's four banners. It taps the second banner and checks that the started intent targets
 * PromotionActivity with aid 1. It then opens that screen, reads the first goods row's title and
 * prices, and adds the item to the cart, expecting the success toast and the cart badge on the
 * main screen. The second test opens promotion 2 signed out, and then as an account with no shop
 * type, and checks the prompt shown instead of prices. firstRow waits for the exact number of
 * goods before handing back the row at position 0.
 */
package b2b.wine9.com.wineb2b.view.recommend;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A promotion: a banner opens it, its goods list, adding one to the cart shows the cart badge. */
@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest extends ShopTestBase {

    @After
    public void close() {
        Screens.closeAll();
    }

    private static RecyclerView.ViewHolder firstRow(Activity promotion, int goods) throws Exception {
        final RecyclerView list = (RecyclerView) promotion.findViewById(R.id.rlv_activity_promotion);
        // The wait is on an exact count: 4 goods for promotion 1 and 3 for promotion 2.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == goods);
        assertEquals(goods, list.getAdapter().getItemCount());
        // Position 0 is visible after the wait, so its view holder is laid out and not null.
        return list.findViewHolderForAdapterPosition(0);
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerOpensThePromotionWhoseGoodsGoIntoTheCart() throws Exception {
        BuyerSession.login("13800000002");
        Activity main = Screens.startMain();
        final RecyclerView banners = (RecyclerView) main.findViewById(R.id.recycler_recommend);
        idleUntil(() -> banners.getAdapter().getItemCount() == 4);
        Screens.tap(banners.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item_recommend_promotion));
        // peek reads the next started intent without removing it, so Screens.startNext can still
        // open the screen from the same intent.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), opened.getComponent().getClassName());
        // The default of 0 would show up here if the banner did not pass an aid extra.
        assertEquals(1, opened.getIntExtra("aid", 0));

        Activity promotion = Screens.startNext(main);
        RecyclerView.ViewHolder row = firstRow(promotion, 4);
        assertEquals("宁夏赤霞珠珍藏干红葡萄酒 2010", text(row, R.id.title));
        assertEquals("¥788.0/箱", text(row, R.id.price1));
        // The bottle price equals the case price over six, rounded to two places: 788 / 6 =
        // 131.33.
        assertEquals("¥131.33/瓶", text(row, R.id.price2));

        Screens.tap(row.itemView.findViewById(R.id.cart_btn));
        idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The badge belongs to the main screen, which stays open under the promotion, so adding to
        // the cart updates a screen that is not in front.
        assertEquals(View.VISIBLE, main.findViewById(R.id.wine_bottmo_number).getVisibility());
    }

    @Test
    public void pricesAndTheCartButtonAreForVerifiedBuyersOnly() throws Exception {
        // The intent is built by hand with aid 2, and no one is logged in yet.
        Intent intent = new Intent().putExtra("aid", 2);
        intent.setClassName("b2b.wine9.com.wineb2b", PromotionActivity.class.getName());
        RecyclerView.ViewHolder row = firstRow(Screens.start(PromotionActivity.class, intent), 3);
        assertEquals("登录后查看价格", text(row, R.id.prompt));
        // The price block is INVISIBLE rather than GONE, so it keeps its space in the row while
        // the prompt asks the user to log in.
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.lay_price).getVisibility());
        assertFalse(row.itemView.findViewById(R.id.cart_btn).isEnabled());

        BuyerSession.login("13800000004");
        // The same intent is reused after logging in. This account still gets a prompt instead of
        // prices, because it has not chosen a shop type.
        row = firstRow(Screens.start(PromotionActivity.class, intent), 3);
        assertEquals("未选择店铺类型", text(row, R.id.prompt));
    }
}
