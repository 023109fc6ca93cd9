/*
 * Tests the three-wheel region picker on regions fetched from the server and stored through
 * RegionStorage. The popup's content view is measured and laid out by hand at 480 × 800, so its
 * wheels have sizes for tap positions. pick taps a row a given distance from a wheel's middle and
 * redraws until the wheel settles there. The checks cover what the confirm listener receives,
 * including after a province change resets the city and district wheels to their first entries.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.dao.Region;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.RegionStorage;
import b2b.wine9.com.wineb2b.view.custom.pickview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The region wheels: a new province starts its city and district wheels, and their choice, from the first. */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerPopupTest extends ShopTestBase {

    /** A finger taps the row that many rows below (or above) the wheel's middle; the wheel settles there. */
    private static void pick(View content, LoopView wheel, int rows) throws Exception {
        // The target is computed before the tap because the selection changes as the wheel
        // settles.
        int target = wheel.getSelectedItem() + rows;
        // The tap's height assumes five rows in view, each a fifth of the wheel's height. For
        // example, on a 500-pixel wheel, rows = 2 gives 250 + 2 × 100 = 450.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        // A down and an up at the same point 30 ms apart make a tap rather than a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        // The wheel settles over several frames, so the content is redrawn until its selection
        // reaches the target.
        Screens.drawUntil(content, () -> wheel.getSelectedItem() == target);
        assertEquals(target, wheel.getSelectedItem());
    }

    @Test
    public void anotherProvinceResetsTheCityAndDistrictChosenBefore() throws Exception {
        Result<Region> regions = BuyerSession.call(ApiLoader.newAPI().getRegionList(BuyerSession.params("common", "getregion")));
        RegionStorage.saveRegions(regions.getResult());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] chosen = new String[1];
        RegionPickerPopup popup = new RegionPickerPopup(activity,
                (province, city, district, name) -> chosen[0] = province + "/" + city + "/" + district + " " + name);
        // The popup is never shown, so its content view gets no layout pass unless one is forced
        // here.
        View content = popup.contentView;
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);

        // 广东省 / 深圳市 / 福田区
        pick(content, popup.provinceWheel, 2);
        pick(content, popup.cityWheel, 1);
        pick(content, popup.districtWheel, 1);
        popup.confirmButton.performClick();
        // The listener receives the three ids and the three names joined by tabs.
        assertEquals("4/41/411 广东省\t深圳市\t福田区", chosen[0]);

        // back to 北京, which has one city
        pick(content, popup.provinceWheel, -2);
        popup.confirmButton.performClick();
        assertEquals("2/20/200 北京\t北京市\t朝阳区", chosen[0]);
    }
}
