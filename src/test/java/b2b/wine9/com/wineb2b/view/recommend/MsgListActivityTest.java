/*
 * Robolectric tests for the message list screen, run with test accounts. The first test opens the
 * screen from the main screen's message menu item and loads the first page of 20 rows. It then
 * scrolls to load the rest and the end footer, and taps the newest row to expand it. It checks
 * that the row's icon turns grey and that the server's unread count drops, then comes back and
 * expects one fresh first page. The second test logs in an account with no messages and expects
 * the empty view instead of the list.
 */
package b2b.wine9.com.wineb2b.view.recommend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.dao.MsgNum;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Messages: 20 a page, the next page on scrolling, expand and mark read, coming back, empty. */
@RunWith(RobolectricTestRunner.class)
public class MsgListActivityTest extends ShopTestBase {

    @After
    public void close() {
        // Closing every screen after each test keeps one test's activities and their pending work
        // out of the next test.
        Screens.closeAll();
    }

    private static RecyclerView list(Activity messages) {
        return (RecyclerView) messages.findViewById(R.id.rlv_activity_msglist);
    }

    private static void waitForItems(Activity messages, int count) throws Exception {
        // The wait needs an exact count, not "at least", so a page appended twice would never
        // satisfy it.
        idleUntil(() -> list(messages).getAdapter() != null && list(messages).getAdapter().getItemCount() == count);
        // Running the loop for 100 ms lets the rows be laid out before anyone asks for their view
        // holders. If the wait ended early, the assert below reports the real count.
        Screens.runFor(100);
        assertEquals(count, list(messages).getAdapter().getItemCount());
    }

    private static View row(Activity messages, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers scroll to it and run the loop before calling this.
        return list(messages).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int unread(int uid) throws Exception {
        // Asks the server's getmessagenum call for the user id and reads the new-message count
        // from the first entry of the result. The test expects it to fall from 2 to 1 after one
        // unread row is opened.
        Result<MsgNum> num = BuyerSession.call(ApiLoader.newAPI().getMsgNum(BuyerSession.params("member", "getmessagenum", "uid", uid)));
        return num.getResult().get(0).getNew();
    }

    @Test
    public void messagesArePagedReadOnTapAndNotRepeatedOnComingBack() throws Exception {
        // 21 messages, the newest two unread
        BuyerSession.login("13800000005");
        Activity main = Screens.startMain();
        Screens.tap(main.findViewById(R.id.img_custom_menuitem_message));
        Activity messages = Screens.startNext(main);
        // Of the account's 21 messages, the first page shows 20.
        waitForItems(messages, 20);

        // scrolled to the end: the next page, then the footer says there is no more
        list(messages).scrollToPosition(19);
        // 22 rows is 20 from the first page, plus the 1 remaining message, plus the footer row. So
        // the last message sits at position 20 and the footer at 21.
        waitForItems(messages, 22);
        list(messages).scrollToPosition(21);
        Screens.runFor(100);
        assertEquals("暂无更多消息", ((TextView) row(messages, 21).findViewById(R.id.txt_loading_more)).getText().toString());
        assertEquals("第1期酒类批发行情已发布，点击查看本周国产红酒与白酒的参考价格。",
                ((TextView) row(messages, 20).findViewById(R.id.txt_item_msglist_content)).getText().toString());

        list(messages).scrollToPosition(0);
        Screens.runFor(100);
        ImageView icon = (ImageView) row(messages, 0).findViewById(R.id.img_item_msglist);
        // The newest message is unread, so its icon is the blue shape.
        assertEquals(R.mipmap.message_shape_blue_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TextView content = (TextView) row(messages, 0).findViewById(R.id.txt_item_msglist_content);
        // A collapsed row shows 2 lines; the tap sets the limit to 100 straight away, before any
        // loop time passes.
        assertEquals(2, content.getMaxLines());
        Screens.tap(content);
        assertEquals(100, content.getMaxLines());
        Screens.runFor(100);
        // After the loop the row may be rebound, so the icon is looked up again instead of reusing
        // the earlier reference.
        icon = (ImageView) row(messages, 0).findViewById(R.id.img_item_msglist);
        assertEquals(R.mipmap.message_shape_grey_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Marking the message read reaches the server asynchronously, so the test waits for the
        // count to go from 2 to 1.
        idleUntil(() -> unread(5) == 1);
        assertEquals(1, unread(5));

        // back from elsewhere: the first page again, not a page twice
        Screens.comeBack(messages);
        // Seeing exactly 20 rows again, and not 22 or 40, shows the list was reloaded from page
        // one rather than having a page appended.
        waitForItems(messages, 20);
        assertEquals(View.VISIBLE, list(messages).getVisibility());
    }

    @Test
    public void noMessagesShowTheEmptyView() throws Exception {
        BuyerSession.login("13800000003");
        Activity messages = Screens.start(MsgListActivity.class, null);
        // With no messages the list is hidden and the empty layout is shown, once loading ends.
        idleUntil(() -> messages.findViewById(R.id.rl_msglist_null).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.rl_msglist_null).getVisibility());
        assertEquals(View.GONE, list(messages).getVisibility());
    }
}
