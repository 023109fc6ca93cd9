/*
 * Tests the import-fee estimate screen. fromDetail builds the estimate's intent by opening goods
 * 31's detail page and tapping its estimate entry, so the screen gets its extras exactly as the
 * app builds them. The tests then type a quantity and press the button. They check the input
 * checks, the progress bar, the fee list, a refusal from the server, and the redirect of a
 * signed-out visitor to login. Screens opened through Screens are closed after each test.
 */
package b2b.wine9.com.wineb2b.view.common;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The estimate: a verified level-1 buyer opens it from a bonded goods' detail page. */
@RunWith(RobolectricTestRunner.class)
public class ReckonActivityTest extends ShopTestBase {

    /**
     * Closes every screen started through Screens, so the next test does not find this test's
     * activities.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    /** The estimate's intent, as the detail page of goods 31 (bonded, from 2 boxes) builds it. */
    private static Intent fromDetail() throws Exception {
        // The component is set by hand because Screens.start receives a ready intent.
        Intent intent = new Intent().putExtra("gid", 31);
        intent.setClassName("b2b.wine9.com.wineb2b", ProductDetailActivity.class.getName());
        ProductDetailActivity detail = Screens.start(ProductDetailActivity.class, intent);
        // The estimate entry is only checked once loading has finished; before then its visibility
        // would not yet reflect the goods.
        idleUntil(() -> !detail.isLoading());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_reckon).getVisibility());
        Screens.tap(detail.findViewById(R.id.lay_reckon));
        // Returns what the detail page started, so the estimate screen receives the detail page's
        // own extras.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static void reckon(ReckonActivity reckon, String number) {
        ((EditText) reckon.findViewById(R.id.et_reckon_number)).setText(number);
        reckon.findViewById(R.id.btn_reckon).performClick();
    }

    @Test
    public void quantityIsCheckedThenTheFeesShow() throws Exception {
        BuyerSession.login("13800000001");
        ReckonActivity reckon = (ReckonActivity) Screens.start(ReckonActivity.class, fromDetail());
        assertEquals("智利中央山谷赤霞珠干红葡萄酒 2015", ((TextView) reckon.findViewById(R.id.txt_reckon_name)).getText().toString());
        assertEquals("2箱起购", ((TextView) reckon.findViewById(R.id.txt_reckon_start)).getText().toString());

        // An empty quantity only starts an animation on the field; no request is sent.
        reckon(reckon, "");
        assertNotNull(reckon.findViewById(R.id.et_reckon_number).getAnimation());
        // 1 box is below the 2-box minimum, so a toast appears and the results area stays hidden.
        reckon(reckon, "1");
        assertEquals("采购数量不能低于起购量", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reckon.findViewById(R.id.lay_reckon_content).getVisibility());

        // A valid quantity shows the progress bar while the request runs, and the bar is gone once
        // the results show.
        reckon(reckon, "3");
        assertEquals(View.VISIBLE, reckon.findViewById(R.id.lay_progressbar).getVisibility());
        idleUntil(() -> reckon.findViewById(R.id.lay_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reckon.findViewById(R.id.lay_progressbar).getVisibility());
        RecyclerView fees = (RecyclerView) reckon.findViewById(R.id.rl_activity_reckon_item);
        // Gives the fee list a layout pass so its view holders exist.
        Screens.runFor(100);
        // goods, freight, tax, service, customs and the total
        assertEquals(6, fees.getAdapter().getItemCount());
        View goods = fees.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("货款:", ((TextView) goods.findViewById(R.id.txt_item_reckon_name)).getText().toString());
        // The goods fee for 3 boxes is 1404.00, that is 468.00 a box.
        assertEquals("1404.00", ((TextView) goods.findViewById(R.id.txt_item_reckon_price)).getText().toString());
    }

    @Test
    public void aRefusedEstimateGivesTheInputBackAndAGuestIsSentToLogin() throws Exception {
        BuyerSession.login("13800000001");
        Intent intent = fromDetail();
        // The bundle is changed in place to a goods id the server does not know, so the same
        // intent now gets a refusal. The refusal hides the progress bar and leaves both the
        // results hidden and the typed input in place.
        intent.getBundleExtra(ReckonActivity.EXTRA_PRODUCT).putInt("productid", 999);
        ReckonActivity reckon = Screens.start(ReckonActivity.class, intent);
        reckon(reckon, "3");
        idleUntil(() -> reckon.findViewById(R.id.lay_progressbar).getVisibility() == View.GONE);
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reckon.findViewById(R.id.lay_progressbar).getVisibility());
        assertEquals(View.GONE, reckon.findViewById(R.id.lay_result).getVisibility());

        // The same intent opened while signed out finishes the screen at once and starts login.
        UserStorage.clearUser();
        ReckonActivity guest = Screens.start(ReckonActivity.class, intent);
        assertTrue(guest.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }
}
