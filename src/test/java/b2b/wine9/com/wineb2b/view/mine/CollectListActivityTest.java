/*
 * Tests of the favourites list against the test server, with the shop reset before each test and a
 * buyer logged in. Each test seeds or changes favourites with direct API calls, opens the screen
 * as its start method would, and waits on the ListView count. That count includes one header row.
 * The tests cover paging by pulling up, opening a product, removal by long-press menu and by swipe
 * button, and two removals whose replies overlap. They also cover an empty second page, an HTTP
 * error and the empty-list button that returns to the mall tab.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.model.dao.CollectList;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static b2b.wine9.com.wineb2b.BuyerSession.params;
import static b2b.wine9.com.wineb2b.BuyerSession.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectListActivityTest extends MineTestBase {

    /**
     * Counts in these tests depend on the seeded favourites, so the shop is reset before every
     * test rather than carrying changes over.
     */
    @Before
    public void resetShop() throws Exception {
        BuyerSession.freshShop();
    }

    /**
     * Reads the uid's first page (up to 20) straight from the API, bypassing the screen.
     * getTotal_count is then the server's total whatever the screen has loaded.
     */
    private static CollectList onServer(int uid) throws Exception {
        return call(ApiLoader.newAPI().getCollectionList(params("member", "getcollectlist", "uid", uid, "page", 1, "pageSize", 20)))
                .getResult().get(0);
    }

    private CollectListActivity openFavourites() {
        // as CollectListActivity.start builds it
        return open(CollectListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollectListActivity.class));
    }

    @Test
    public void favouritesArePagedOpenedAndRemoved() throws Exception {
        // User 2 starts with 3 favourites, and ten more make 13. The screen's first page shows 10
        // goods plus the header, giving 11 rows. The pull up adds the remaining 3, giving 14.
        login("13800000002");
        call(ApiLoader.newAPI().addCollection(params("member", "addcollectgoods", "uid", 2, "gid", "2,3,4,6,7,8,9,10,11,12")));
        CollectListActivity favourites = openFavourites();
        ListView list = favourites.pullToRefresh.getRefreshableView();
        // the list has one header row before the goods
        idleUntil(() -> list.getCount() == 11);
        assertEquals(11, list.getCount());
        // a pull up at the end: the list calls its refresh listener, which loads the next page
        favourites.onPullUpToRefresh(favourites.pullToRefresh);
        idleUntil(() -> list.getCount() == 14);
        assertEquals(14, list.getCount());

        // Position 1 is the first goods row after the header, and it must open product 12 in
        // ProductDetailActivity.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals(12, started(ProductDetailActivity.class).getIntExtra("gid", 0));

        // long press on the second goods, "取消收藏"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 2 is the second goods. Item 0 of the alert removes it, so the list drops from 14
        // to 13 rows and the server total from 13 to 12. The row that followed moves up into
        // position 2.
        list.getChildAt(2).performLongClick();
        shadowOf(awaitAlert()).clickOnItem(0);
        idleUntil(() -> list.getCount() == 13);
        assertEquals("取消收藏成功", toast());
        assertEquals(12, onServer(2).getTotal_count());
        assertEquals(10, list.getItemIdAtPosition(2));
    }

    @Test
    public void twoRemovalsBeforeTheRepliesDropTheirOwnRows() throws Exception {
        login("13800000002"); // 3 favourites
        CollectListActivity favourites = openFavourites();
        ListView list = favourites.pullToRefresh.getRefreshableView();
        idleUntil(() -> list.getCount() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The id of the third goods is kept, so the end can prove that the right two rows went
        // rather than the last two.
        long kept = list.getItemIdAtPosition(3);
        list.getChildAt(1).findViewById(R.id.lay_swipe_delete).performClick();
        // the first reply is on its way, not yet taken in
        for (int i = 0; i < 50 && onServer(2).getTotal_count() == 3; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        // Child 2 is the second goods as laid out before the first reply arrived. Both removals
        // must drop their own rows, leaving the header and the kept goods: 2 rows.
        list.getChildAt(2).findViewById(R.id.lay_swipe_delete).performClick();
        idleUntil(() -> onServer(2).getTotal_count() == 1 && list.getCount() == 2);
        assertEquals(2, list.getCount());
        assertEquals(kept, list.getItemIdAtPosition(1));
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void anEmptyLastPageKeepsTheFavouritesShown() throws Exception {
        login("13800000002");
        // 3 + 8 gives 11 favourites, so the first page shows 10 goods plus the header. Dropping
        // one on the server leaves 10, and the second page then has nothing left.
        call(ApiLoader.newAPI().addCollection(params("member", "addcollectgoods", "uid", 2, "gid", "2,3,4,6,7,8,9,10")));
        CollectListActivity favourites = openFavourites();
        ListView list = favourites.pullToRefresh.getRefreshableView();
        idleUntil(() -> list.getCount() == 11);
        // one goes elsewhere, so the second page comes back empty
        call(ApiLoader.newAPI().getCollectionList(params("member", "dropcollectgoods", "uid", 2, "gid", 2)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The footer is child 1 of the pull-to-refresh view.
        View footer = favourites.pullToRefresh.getChildAt(1); // "正在加载..." while a page loads
        // a pull up at the end of the list
        Screens.pullUp(favourites.pullToRefresh);
        // The footer shows as soon as the pull starts and must hide once the empty page arrives.
        // The existing 11 rows stay, and the empty view stays hidden.
        assertTrue(footer.isShown());
        idleUntil(() -> !footer.isShown());
        assertFalse(footer.isShown());
        assertFalse(favourites.emptyView.isShown());
        assertEquals(11, list.getCount());
    }

    @Test
    public void anHttpErrorIsShownAsANetworkError() throws Exception {
        login("13800000002"); // 3 favourites
        CollectListActivity favourites = openFavourites();
        ListView list = favourites.pullToRefresh.getRefreshableView();
        idleUntil(() -> list.getCount() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The error is switched on only after the list has loaded, so the failure hits the
        // removal. The toast appears and all 4 rows stay.
        serverAnswersHttpError();
        list.getChildAt(1).performLongClick();
        shadowOf(awaitAlert()).clickOnItem(0);
        idleUntil(() -> "网络异常，请稍后重试".equals(toast()));
        assertEquals("网络异常，请稍后重试", toast());
        assertEquals(4, list.getCount());

        // The toast is cleared so the wait below can only be met by the reopened screen's own
        // failed load. That screen must also leave its loading state.
        ShadowToast.reset();
        CollectListActivity again = openFavourites();
        idleUntil(() -> "网络异常，请稍后重试".equals(toast()));
        assertEquals("网络异常，请稍后重试", toast());
        assertFalse(again.isLoading());
    }

    @Test
    public void emptyListSendsShoppingOnTheMallTab() throws Exception {
        // User 3 has no favourites, so the empty view appears. The main screen is opened first so
        // that it is there to show the mall tab once the go-shopping button finishes the
        // favourites screen.
        login("13800000003");
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        CollectListActivity favourites = openFavourites();
        idleUntil(() -> favourites.emptyView.isShown());
        click(favourites, R.id.btn_collect_go);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(favourites.isFinishing());
        assertTrue(main.findViewById(R.id.bottom_select).isSelected());
    }
}
