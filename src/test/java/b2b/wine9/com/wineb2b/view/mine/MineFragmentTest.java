/*
 * Tests of the mine tab inside the main screen, opened through its bottom entry. Signed in as user
 * 2, the tab shows the shop name, the order section and an unread badge of 3. Each entry must
 * start its screen; the four order entries pass tab indexes 0 to 3. Signed in as user 1, the badge
 * follows the unread count when the tab is shown again. Signed out, the account parts are gone and
 * entries lead to login.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.main.MainActivity;
import b2b.wine9.com.wineb2b.view.mine.personal.PersonalCenterActivity;
import b2b.wine9.com.wineb2b.view.recommend.MsgListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static b2b.wine9.com.wineb2b.BuyerSession.params;
import static b2b.wine9.com.wineb2b.BuyerSession.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends MineTestBase {

    /**
     * bottom_ll4 is the mine entry. Idling the main looper lets the tab's fragment attach and bind
     * its views before they are read.
     */
    private MainActivity openMineTab() {
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.bottom_ll4);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void mineTabShowsTheUserAndLeadsToEachEntry() throws Exception {
        login("13800000002");
        MainActivity main = openMineTab();
        assertEquals("李记烟酒店", text(main, R.id.account));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_order_category).getVisibility());
        // The badge is filled after a load, so the test waits for it to show before reading 3.
        idleUntil(() -> main.findViewById(R.id.txt_custom_menuitem_num).isShown());
        assertEquals("3", text(main, R.id.txt_custom_menuitem_num));

        int[] orderEntries = {R.id.account_order, R.id.lay_wait_pay, R.id.lay_no_submit, R.id.lay_had_submit};
        // The entries are in tab order, so the loop index is the expected tab_index; -1 as the
        // default fails if the extra is missing.
        for (int tab = 0; tab < orderEntries.length; tab++) {
            click(main, orderEntries[tab]);
            assertEquals(tab, started(OrderListActivity.class).getIntExtra("tab_index", -1));
        }
        Object[][] entries = {{R.id.account_love, CollectListActivity.class}, {R.id.my_address, ConsigneeListActivity.class},
                {R.id.rl_fragment_mine_message, MsgListActivity.class}, {R.id.account_setting, SettingActivity.class},
                {R.id.lay_avatar, PersonalCenterActivity.class}, {R.id.account_feedback, FeedbackActivity.class}};
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            // started checks that the next started intent targets this screen.
            started((Class<? extends Activity>) entry[1]);
        }
        click(main, R.id.account_phone);
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than calling.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void badgeFollowsTheUnreadCountWhenTheTabIsOpenedAgain() throws Exception {
        login("13800000001");
        MainActivity main = openMineTab();
        idleUntil(() -> main.findViewById(R.id.txt_custom_menuitem_num).isShown());
        assertEquals("1", text(main, R.id.txt_custom_menuitem_num));
        // the message is read elsewhere; back on the tab the badge goes
        call(ApiLoader.newAPI().updateMsgStatus(params("member", "changemessagestatus", "uid", 1, "msg_id", 7)));
        click(main, R.id.bottom_ll0);
        click(main, R.id.bottom_ll4);
        idleUntil(() -> main.findViewById(R.id.txt_custom_menuitem_num).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.txt_custom_menuitem_num).getVisibility());
    }

    @Test
    public void signedOutTheEntriesLeadToLogin() {
        MainActivity main = openMineTab();
        // Signed out, the account name and order section are GONE. The login button and an entry
        // needing an account both start LoginActivity.
        assertEquals(View.GONE, main.findViewById(R.id.account).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lay_order_category).getVisibility());
        click(main, R.id.loginBtn);
        started(LoginActivity.class);
        click(main, R.id.my_address);
        started(LoginActivity.class);
    }
}
