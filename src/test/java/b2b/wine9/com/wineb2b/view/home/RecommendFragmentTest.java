/*
 * Robolectric tests of the recommend tab on the main screen, run once as a guest and once as a
 * signed-in buyer. The guest test waits for the RecyclerView adapter to reach four items with no
 * refresh running. It then pulls the SwipeRefreshLayout down, ends its animation, and checks that
 * the same four items come back. It also sees the unread badge hidden and the message icon route
 * to login. The signed-in test waits for the badge to appear and checks that the icon opens the
 * message list instead.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.recommend.MsgListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recommend tab: banners, pull to refresh, the unread count and the message icon. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest extends ShopTestBase {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void guestSeesTheBannersCanRefreshAndIsSentToLoginByTheMessageIcon() throws Exception {
        Activity main = Screens.startMain();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_recommend);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.srl_fragment_recommend);
        // the search row, two banners, the help row
        idleUntil(() -> list.getAdapter().getItemCount() == 4 && !refresh.isRefreshing());
        assertEquals(4, list.getAdapter().getItemCount());

        // Drags 390 px down from near the top, far enough for the layout to start refreshing.
        Screens.drag(refresh, 10, 400);
        assertTrue(refresh.isRefreshing());
        // Ends the animation on the layout's second child through Screens, then waits for the
        // reload. The count must stay at four, so a refresh replaces the rows rather than
        // appending to them.
        Screens.endAnimation(refresh.getChildAt(1));
        idleUntil(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
        assertEquals(4, list.getAdapter().getItemCount());

        // Without a session the unread badge stays gone.
        assertEquals(View.GONE, main.findViewById(R.id.txt_custom_menuitem_num).getVisibility());
        Screens.tap(main.findViewById(R.id.img_custom_menuitem_message));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserSeesTheUnreadCountAndTheMessageIconOpensTheList() throws Exception {
        BuyerSession.login("13800000002");
        Activity main = Screens.startMain();
        final TextView count = (TextView) main.findViewById(R.id.txt_custom_menuitem_num);
        // The badge only becomes visible once the unread count has arrived, so the wait is on its
        // visibility; this buyer has three unread messages on the test server.
        idleUntil(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("3", count.getText().toString());

        Screens.tap(main.findViewById(R.id.img_custom_menuitem_message));
        assertEquals(MsgListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
