/*
 * Robolectric tests of the main screen, which is opened through Screens and checked with
 * BuyerSession.findByText. They check the bottom bar's four labelled tabs and that recommend is
 * selected on start. They check that each tapped bottom entry swaps the fragment in the
 * realtabcontent container, with the matching toolbar title, a hidden toolbar or a changed
 * selection state. A BottomMenuEvent posted on the default EventBus must switch tabs the same way.
 * A separate test waits for a 32-digit hex session id to appear in the dss_appinfo preferences.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.event.BottomMenuEvent;
import b2b.wine9.com.wineb2b.view.cart.CartFragment;
import b2b.wine9.com.wineb2b.view.home.HomeFilterFragment;
import b2b.wine9.com.wineb2b.view.home.RecommendFragment;
import b2b.wine9.com.wineb2b.view.mine.MineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShopTestBase {

    /**
     * Runs after every test so the next one does not begin with screens left open through Screens.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Tab fragments are placed in the realtabcontent container, so whatever it holds is the tab
     * now shown. The cast is needed because only AppCompatActivity exposes the support fragment
     * manager.
     */
    private static Fragment shown(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void startShowsTheBottomBarWithItsFourTabs() throws Exception {
        Activity main = Screens.startMain();
        assertTrue(main instanceof MainActivity);
        View bar = main.findViewById(R.id.bottom_menu);
        for (String tab : new String[]{"推荐", "商城", "购物车", "我的"}) {
            // The label is passed as the assertion message, so a missing tab names itself in the
            // failure.
            assertNotNull(tab, BuyerSession.findByText(bar, tab));
        }
        assertTrue(main.findViewById(R.id.bottom_recommend).isSelected());
        assertTrue(shown(main) instanceof RecommendFragment);
    }

    @Test
    public void sessionIdAskedForAtStartIsStored() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The id is not there at once, so the test polls with idleUntil until the key exists. Only
        // then does it require exactly 32 lowercase hex digits; an empty string fails the match.
        idleUntil(() -> app.getSharedPreferences("dss_appinfo", Context.MODE_PRIVATE).contains("sessionid"));
        assertTrue(app.getSharedPreferences("dss_appinfo", Context.MODE_PRIVATE).getString("sessionid", "")
                .matches("[0-9a-f]{32}"));
    }

    @Test
    public void bottomBarAndBottomMenuEventSwitchTabsWithTheirToolbars() throws Exception {
        AppCompatActivity main = (AppCompatActivity) Screens.startMain();
        // bottom_ll1 is the mall entry. Its selected state lives on bottom_select, and the
        // recommend indicator must drop its own selection.
        Screens.tap(main.findViewById(R.id.bottom_ll1));
        assertTrue(shown(main) instanceof HomeFilterFragment);
        assertEquals("商城", main.getSupportActionBar().getTitle());
        assertTrue(main.findViewById(R.id.bottom_select).isSelected());
        assertFalse(main.findViewById(R.id.bottom_recommend).isSelected());

        Screens.tap(main.findViewById(R.id.bottom_ll3));
        assertTrue(shown(main) instanceof CartFragment);
        assertEquals("购物车", main.getSupportActionBar().getTitle());

        Screens.tap(main.findViewById(R.id.bottom_ll4));
        assertTrue(shown(main) instanceof MineFragment);
        // The mine tab hides the action bar entirely rather than giving it a title, so the next
        // switch must bring it back.
        assertFalse(main.getSupportActionBar().isShowing());

        // another screen asks for a tab
        EventBus.getDefault().post(new BottomMenuEvent(0));
        // The posted event is not handled synchronously here, so 100 ms of looper time is run
        // first. Index 0 must restore the recommend fragment, a shown toolbar, its title and
        // message icon, and move the selection off bottom_mine.
        Screens.runFor(100);
        assertTrue(shown(main) instanceof RecommendFragment);
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("推荐", main.getSupportActionBar().getTitle());
        assertTrue(main.findViewById(R.id.img_custom_menuitem_message).isShown());
        assertTrue(main.findViewById(R.id.bottom_recommend).isSelected());
        assertFalse(main.findViewById(R.id.bottom_mine).isSelected());
    }
}
