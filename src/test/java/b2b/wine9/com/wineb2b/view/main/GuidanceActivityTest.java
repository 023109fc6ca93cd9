/*
 * Robolectric test of the first-launch guide. It pages through the four-page ViewPager and checks
 * the indicator dots, whose drawables are identified by the resource they were built from. It sees
 * the indicator row hidden on the last page and taps enter to reach the main screen. A second
 * launch of the guide finishes at once without inflating the pager and goes straight to the main
 * screen, so the enter tap leaves state that later launches read.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidanceActivityTest extends ShopTestBase {

    @After
    public void close() {
        Screens.closeAll();
    }

    private static int dot(GuidanceActivity guide, int id) {
        // Returns the resource id the indicator's drawable was built from, which tells the two dot
        // images apart.
        return shadowOf(((ImageView) guide.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchShowsTheGuideAndEnterOpensTheMainScreenFromThenOn() throws Exception {
        GuidanceActivity guide = Screens.start(GuidanceActivity.class, null);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        // With page 1 current, the second dot and the first dot carry different images.
        assertEquals(R.mipmap.ic_guide_0, dot(guide, R.id.indicator_1));
        assertEquals(R.mipmap.ic_guide_1, dot(guide, R.id.indicator_2));
        pager.setCurrentItem(3);
        // 500 ms of looper time lets the page change settle before the indicator row's visibility
        // is read.
        Screens.runFor(500);
        assertEquals(View.GONE, guide.findViewById(R.id.lay_indicator).getVisibility());

        Screens.tap(guide.findViewById(R.id.btn_enter));
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        GuidanceActivity later = Screens.start(GuidanceActivity.class, null);
        assertTrue(later.isFinishing());
        // A null viewPager shows the later launch left before setting its layout.
        assertNull(later.findViewById(R.id.viewPager));
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
