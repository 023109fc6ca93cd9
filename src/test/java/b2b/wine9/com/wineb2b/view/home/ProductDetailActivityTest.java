/*
 * Robolectric tests drive the product detail screen through the shared Screens and BuyerSession
 * helpers, waiting with idleUntil for server-backed loading to end before checking views. A
 * signed-in buyer opens the detail from the goods list on the main screen and checks the shown
 * fields and attribute rows. The buyer then snaps down to the detail page, adds the goods to the
 * cart, toggles the favourite and confirms it on the server through isCollect, then jumps to the
 * cart tab. A guest sees the placeholder image and login prompts, and an unknown goods id raises
 * an error dialog that finishes the page.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.view.cart.CartFragment;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail and its image: opened from a goods row; cart, favourite, jump to cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest extends ShopTestBase {

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Reads a TextView's text by id; it throws ClassCastException if the id names another kind of
     * view, and NullPointerException if the id is not in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds an explicit intent carrying the gid extra and starts the activity through Screens. It
     * then blocks until isLoading reports false, so callers see the finished server reply rather
     * than a half-filled layout.
     */
    private static ProductDetailActivity open(int gid) throws Exception {
        Intent intent = new Intent().putExtra("gid", gid);
        intent.setClassName("b2b.wine9.com.wineb2b", ProductDetailActivity.class.getName());
        ProductDetailActivity detail = Screens.start(ProductDetailActivity.class, intent);
        idleUntil(() -> !detail.isLoading());
        return detail;
    }

    /**
     * Asks the server directly, not the screen, whether goods gid is a favourite of user uid. It
     * builds the goods/getgoodsinfo params, calls getProductById through BuyerSession.call and
     * returns is_collect of the first result; an empty result list would throw
     * IndexOutOfBoundsException.
     */
    private static int isCollect(int uid, int gid) throws Exception {
        Result<Product> info = BuyerSession.call(ApiLoader.newAPI().getProductById(
                BuyerSession.params("goods", "getgoodsinfo", "gid", gid, "uid", uid)));
        return info.getResult().get(0).getIs_collect();
    }

    @Test
    public void goodsRowOpensTheDetailToBuyCollectAndGoToTheCart() throws Exception {
        // Logs in before startMain, so the main screen and later the detail load as this buyer;
        // the collect box found checked below shows this account already has goods 1 as a
        // favourite.
        BuyerSession.login("13800000002");
        AppCompatActivity main = (AppCompatActivity) Screens.startMain();
        Screens.tap(main.findViewById(R.id.bottom_ll1));
        // The list only exists once the tab's fragment is attached, hence the null check. The wait
        // needs more than one entry in the inner list so that position 1, clicked below, exists.
        idleUntil(() -> main.findViewById(R.id.product_list) != null
                && ((PullToRefreshListView) main.findViewById(R.id.product_list)).getRefreshableView().getCount() > 1);
        // Gives the list 100 ms of looper time to lay out its rows; getChildAt(1) returns null
        // until they are laid out.
        Screens.runFor(100);
        ListView rows = ((PullToRefreshListView) main.findViewById(R.id.product_list)).getRefreshableView();
        // Clicks position 1 with its adapter id. The started intent is only peeked, so startNext
        // can still take it to build the detail screen.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getAdapter().getItemId(1));
        Intent opened = shadowOf(main).peekNextStartedActivity();
        assertEquals(1, opened.getIntExtra("gid", 0));
        ProductDetailActivity detail = (ProductDetailActivity) Screens.startNext(main);
        idleUntil(() -> !detail.isLoading());

        assertEquals("宁夏赤霞珠珍藏干红葡萄酒 2010", text(detail, R.id.name));
        assertEquals("¥888.0/箱", text(detail, R.id.price));
        assertEquals("1箱起购", text(detail, R.id.start));
        LinearLayout attrs = (LinearLayout) detail.findViewById(R.id.lay_attr);
        assertEquals(3, attrs.getChildCount());
        assertEquals("宁夏", ((TextView) attrs.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("赤霞珠", ((TextView) attrs.getChildAt(2).findViewById(R.id.value)).getText().toString());
        assertEquals("加入购物车", text(detail, R.id.add_cart));
        assertEquals(View.GONE, detail.findViewById(R.id.lay_reckon).getVisibility());

        // scrolled to its end, a drag up snaps to the detail page
        ((ScrollView) detail.findViewById(R.id.product_scrollview)).scrollTo(0, 100000);
        View pages = detail.findViewById(R.id.container_goodsdetail);
        // Drags from 80% to 20% of the container's height, an upward drag over more than half a
        // page.
        Screens.drag(pages, pages.getHeight() * 0.8f, pages.getHeight() * 0.2f);
        // Keeps drawing frames until the snap leaves scrollY at exactly one container height,
        // which means the second page fills the view.
        Screens.drawUntil(detail.getWindow().getDecorView(), () -> pages.getScrollY() == pages.getHeight());
        assertEquals(pages.getHeight(), pages.getScrollY());
        assertTrue(text(detail, R.id.detail_content).startsWith("宁夏产区赤霞珠"));

        Screens.tap(detail.findViewById(R.id.add_cart));
        // The add-to-cart request is asynchronous, so the test waits for the success toast. After
        // it, the cart badge shows both on the detail and on the main screen's bottom bar behind
        // it.
        idleUntil(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cart_have_product).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wine_bottmo_number).getVisibility());

        // a favourite of this buyer: tapped off, then on again
        CheckBox collect = (CheckBox) detail.findViewById(R.id.chk_collect);
        assertTrue(collect.isChecked());
        // The wrapping layout is tapped, not the CheckBox itself; the box only flips after the
        // server answers, hence each wait.
        Screens.tap(detail.findViewById(R.id.lay_collect));
        idleUntil(() -> !collect.isChecked());
        assertEquals("取消收藏！", ShadowToast.getTextOfLatestToast());
        Screens.tap(detail.findViewById(R.id.lay_collect));
        idleUntil(collect::isChecked);
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        // Confirms through the server, not the UI, that user 2 ends with goods 1 collected (value
        // 1).
        assertEquals(1, isCollect(2, 1));

        // The cart shortcut finishes the detail and switches the main screen to its cart tab; this
        // is checked through the fragment in realtabcontent and the selected bottom button.
        Screens.tap(detail.findViewById(R.id.lay_cart));
        assertTrue(detail.isFinishing());
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(tab instanceof CartFragment);
        assertTrue(main.findViewById(R.id.bottom_shoppingcart).isSelected());
    }

    @Test
    public void guestSeesHintsAndIsSentToLogin() throws Exception {
        // while the picture is on its way the placeholder shows, then the server's picture
        ImageLoaderHolder.getImageLoader().clearMemoryCache();
        // Clearing the memory cache and pausing the loader before opening keeps the image from
        // arriving, so the placeholder can be caught before resume.
        ImageLoaderHolder.getImageLoader().pause();
        ProductDetailActivity detail = open(1);
        ImageView image = (ImageView) detail.findViewById(R.id.img);
        Drawable placeholder = image.getDrawable();
        assertEquals(R.mipmap.goods_default, shadowOf(placeholder).getCreatedFromResId());
        ImageLoaderHolder.getImageLoader().resume();
        idleUntil(() -> image.getDrawable() != placeholder);
        // A created-from resource id of -1 means the new drawable was not built from a resource,
        // so it is the loaded picture and not another placeholder.
        assertEquals(-1, shadowOf(image.getDrawable()).getCreatedFromResId());

        // With no session, the price is hidden behind a login hint and the buy button asks for
        // login.
        assertEquals(View.GONE, detail.findViewById(R.id.price).getVisibility());
        assertEquals("登录后查看价格", text(detail, R.id.txt_hide_price_hint));
        assertEquals("登录后可购买", text(detail, R.id.add_cart));

        Screens.tap(detail.findViewById(R.id.add_cart));
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent from the favourite tap.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(detail.findViewById(R.id.lay_collect));
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsTheServerDoesNotKnowGiveAnErrorThatClosesThePage() throws Exception {
        // Goods id 999 has no record on the server. open still returns once loading ends, after
        // which both the toast and the dialog are present.
        ProductDetailActivity detail = open(999);
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Finds the close button by its label inside the dialog's decor view; one click both
        // dismisses the dialog and finishes the activity.
        View close = BuyerSession.findByText(dialog.getWindow().getDecorView(), "关闭");
        close.performClick();
        assertTrue(detail.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
