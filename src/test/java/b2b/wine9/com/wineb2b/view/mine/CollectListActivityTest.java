package b2b.wine9.com.wineb2b.view.mine;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.CollectList;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static b2b.wine9.com.wineb2b.BuyerSession.params;
import static b2b.wine9.com.wineb2b.BuyerSession.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectListActivityTest extends MineTestBase {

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

        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals(12, started(ProductDetailActivity.class).getIntExtra("gid", 0));

        // long press on the second goods, "取消收藏"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(2).performLongClick();
        shadowOf(awaitAlert()).clickOnItem(0);
        idleUntil(() -> list.getCount() == 13);
        assertEquals("取消收藏成功", toast());
        assertEquals(12, onServer(2).getTotal_count());
        assertEquals(10, list.getItemIdAtPosition(2));
    }

    @Test
    public void emptyListSendsShoppingOnTheMallTab() throws Exception {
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
