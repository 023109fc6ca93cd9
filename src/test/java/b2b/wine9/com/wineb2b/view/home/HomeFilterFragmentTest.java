/*
 * Tests the select tab of MainActivity. It covers category tabs and their paged goods lists,
 * adding to the cart from a row, and the domestic/global header switch for a level-1 buyer. It
 * also covers the filter drawer and the sign-in or verification prompt. Helpers find the category
 * page currently in view by comparing each pager child's left edge with the pager's scroll, then
 * read its goods through the list adapter, skipping header rows. Every test starts MainActivity
 * through Screens, and all screens are closed and the stored user cleared after each one.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.PySortModel;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.main.MainActivity;
import b2b.wine9.com.wineb2b.view.register.AuthActivity;
import b2b.wine9.com.wineb2b.view.register.SetUserLevelActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The select tab: category tabs and paged lists, the domestic/global switch, the filter drawer, the prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeFilterFragmentTest extends ShopTestBase {

    /**
     * Clearing the user also puts MainActivity's static headerMode back to 2, so a global switch
     * made in one test does not carry into the next.
     */
    @After
    public void close() {
        Screens.closeAll();
        UserStorage.clearUser();
    }

    private static Activity selectTab() throws Exception {
        Activity main = Screens.startMain();
        Screens.tap(main.findViewById(R.id.bottom_ll1));
        return main;
    }

    /** The category page in view. */
    private static View page(Activity main) {
        // The pager holds neighbouring pages as well. The one in view is the child whose left edge
        // equals the pager's scroll, and a page is only taken when it has a goods list.
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX() && child.findViewById(R.id.product_list) != null) {
                return child;
            }
        }
        return null;
    }

    private static ListView productList(Activity main) {
        View page = page(main);
        // Returns null while no page is in view, so callers that poll can keep waiting instead of
        // failing.
        return page == null ? null : ((PullToRefreshListView) page.findViewById(R.id.product_list)).getRefreshableView();
    }

    /** The page's empty prompt (the goods rows have a lay_prompt of their own). */
    private static View emptyPrompt(Activity main) {
        return ((ViewGroup) page(main).findViewById(R.id.product_list).getParent()).getChildAt(1);
    }

    private static List<String> products(Activity main) {
        List<String> names = new ArrayList<>();
        ListView list = productList(main);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // Starts after the list's header views so adapter positions line up with goods, and gives
        // an empty list while the page or its adapter is missing.
        for (int i = list == null ? 0 : list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            names.add(((Product) adapter.getItem(i)).getGoods_name());
        }
        return names;
    }

    private static void waitForProducts(Activity main, int count) throws Exception {
        idleUntil(() -> products(main).size() == count);
        assertEquals(count, products(main).size());
    }

    private static List<String> tabs(Activity main) throws Exception {
        SmartTabLayout tabs = (SmartTabLayout) main.findViewById(R.id.tabs);
        // Tabs appear after the categories' reply, so the helper waits for the first one and then
        // collects until getTabAt gives null.
        idleUntil(() -> tabs.getTabAt(0) != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; tabs.getTabAt(i) != null; i++) {
            titles.add(((TextView) tabs.getTabAt(i)).getText().toString());
        }
        return titles;
    }

    /** Scrolls the goods list to its end (or top), then pulls it on. */
    private static void pull(Activity main, boolean up) {
        ListView list = productList(main);
        View pullable = page(main).findViewById(R.id.product_list);
        float h = pullable.getHeight();
        // Scrolls by half a screen at a time, up to 100 steps, until the list can go no further in
        // that direction.
        for (int i = 0; i < 100 && list.canScrollList(up ? 1 : -1); i++) {
            list.scrollListBy((int) (up ? h / 2 : -h / 2));
            Screens.runFor(20);
        }
        // Pulling on drags the finger from 80% to 10% of the height at the bottom, or from 10% to
        // 80% at the top.
        Screens.drag(pullable, up ? h * 0.8f : h * 0.1f, up ? h * 0.1f : h * 0.8f);
    }

    @Test
    public void categoryTabsAndTheirPagedGoods() throws Exception {
        Activity main = selectTab();
        assertEquals("[葡萄酒, 白酒, 啤酒]", tabs(main).toString());
        ListView children = (ListView) page(main).findViewById(R.id.category_list);
        assertEquals(3, children.getCount());
        assertEquals("红葡萄酒", children.getAdapter().getItem(0));
        // 21 red wines, 10 a page
        waitForProducts(main, 10);
        pull(main, true);
        waitForProducts(main, 20);
        pull(main, true);
        waitForProducts(main, 21);
        pull(main, true);
        assertEquals("已经全部加载完毕", ShadowToast.getTextOfLatestToast());
        pull(main, false);
        waitForProducts(main, 10);

        // another child of the category
        children.performItemClick(children.getChildAt(1), 1, 1);
        waitForProducts(main, 1);
        assertEquals("宁夏霞多丽干白葡萄酒 2014", products(main).get(0));
        assertEquals(View.GONE, emptyPrompt(main).getVisibility());
    }

    @Test
    public void goodsRowAddsToTheCartAndFliesToTheBadge() throws Exception {
        BuyerSession.login("13800000002");
        Activity main = selectTab();
        waitForProducts(main, 10);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The picture that flies to the badge is added to the window's decor view, so its child
        // count before the tap is the baseline.
        int layers = decor.getChildCount();
        Screens.tap(productList(main).getChildAt(1).findViewById(R.id.cart_btn));
        idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.wine_bottmo_number).getVisibility());
        // the picture that flew to the badge leaves nothing behind on the window
        Screens.runFor(1000);
        assertEquals(layers, decor.getChildCount());
    }

    @Test
    public void levelOneBuyerSwitchesBetweenDomesticAndGlobalUntilLogout() throws Exception {
        BuyerSession.login("13800000001");
        Activity main = selectTab();
        assertTrue(main.findViewById(R.id.header_left).isShown());
        assertTrue(main.findViewById(R.id.header_left).isSelected());
        assertEquals("[葡萄酒, 白酒, 啤酒]", tabs(main).toString());

        Screens.tap(main.findViewById(R.id.header_right));
        // Tapping the right header sets the static headerMode to 1 and reloads the tabs with the
        // global categories.
        assertEquals(1, MainActivity.headerMode);
        assertTrue(main.findViewById(R.id.header_right).isSelected());
        idleUntil(() -> "进口葡萄酒".equals(tabs(main).get(0)));
        assertEquals("[进口葡萄酒, 洋酒]", tabs(main).toString());
        waitForProducts(main, 2);

        // Logging out resets headerMode to 2. The next tap on the tab then reloads the domestic
        // categories, even on a screen opened by a level-1 buyer.
        UserStorage.clearUser();
        assertEquals(2, MainActivity.headerMode);
        Screens.tap(main.findViewById(R.id.bottom_ll1));
        idleUntil(() -> "葡萄酒".equals(tabs(main).get(0)));
        assertEquals("[葡萄酒, 白酒, 啤酒]", tabs(main).toString());
    }

    @Test
    public void filterDrawerNarrowsTheTabAndCancelDiscards() throws Exception {
        Activity main = selectTab();
        waitForProducts(main, 10);
        View filter = BuyerSession.findByText(main.findViewById(R.id.toolbar), "筛选");
        Screens.tap(filter);
        Screens.drawUntil(main.getWindow().getDecorView(), () -> MainActivity.getDrawer().isDrawerOpen());
        assertTrue(MainActivity.getDrawer().isDrawerOpen());

        ListView attrs = (ListView) main.findViewById(R.id.first_list);
        idleUntil(() -> attrs.getAdapter() != null && attrs.getCount() == 2);
        assertEquals("产区", ((TextView) attrs.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        // Choosing an attribute opens its list of values.
        attrs.performItemClick(attrs.getChildAt(0), 0, attrs.getAdapter().getItemId(0));
        ListView values = (ListView) main.findViewById(R.id.second_list);
        assertEquals(View.VISIBLE, values.getVisibility());
        Screens.runFor(100);
        // A-Z by pinyin: He, Ning, Shan, Xin
        List<String> words = new ArrayList<>();
        for (int i = 0; i < values.getCount(); i++) {
            words.add(((TextView) values.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        assertEquals("[河北昌黎, 宁夏, 山东烟台, 新疆]", words.toString());
        // Picks 宁夏 at index 1. The first submit only goes back to the attribute list, which then
        // shows the pick as that attribute's value.
        values.performItemClick(values.getChildAt(1), 1, 1);
        Screens.tap(main.findViewById(R.id.submit));
        assertEquals(View.VISIBLE, attrs.getVisibility());
        Screens.runFor(100);
        assertEquals("宁夏", ((TextView) attrs.getChildAt(0).findViewById(R.id.text2)).getText().toString());

        // The second submit closes the drawer and applies the filter to the whole category.
        Screens.tap(main.findViewById(R.id.submit));
        Screens.drawUntil(main.getWindow().getDecorView(), () -> !MainActivity.getDrawer().isDrawerOpen());
        assertFalse(MainActivity.getDrawer().isDrawerOpen());
        // the whole category, from Ningxia only
        waitForProducts(main, 7);
        for (String name : products(main)) {
            assertTrue(name, name.startsWith("宁夏"));
        }

        // chosen and cancelled: nothing changes
        attrs.performItemClick(attrs.getChildAt(1), 1, attrs.getAdapter().getItemId(1));
        values.performItemClick(values.getChildAt(0), 0, 0);
        Screens.tap(main.findViewById(R.id.submit));
        Screens.tap(main.findViewById(R.id.cancel));
        Screens.runFor(100);
        assertEquals("全部", ((TextView) attrs.getChildAt(1).findViewById(R.id.text2)).getText().toString());
        assertEquals(7, products(main).size());

        // a filter nothing matches says so
        attrs.performItemClick(attrs.getChildAt(1), 1, attrs.getAdapter().getItemId(1));
        Screens.runFor(100);
        assertEquals("雷司令", ((TextView) values.getChildAt(1).findViewById(R.id.text1)).getText().toString());
        // Two submits apply a value no goods match, leaving 0 goods and the page's empty prompt
        // showing.
        values.performItemClick(values.getChildAt(1), 1, 1);
        Screens.tap(main.findViewById(R.id.submit));
        Screens.tap(main.findViewById(R.id.submit));
        waitForProducts(main, 0);
        idleUntil(() -> emptyPrompt(main).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, emptyPrompt(main).getVisibility());
    }

    @Test
    public void submitBeforeTheAttributesCameDoesNotThrow() throws Exception {
        Activity main = Screens.startMain();
        main.findViewById(R.id.bottom_ll1).performClick();
        // one task at a time, up to the categories' reply: the attributes it asks for are not here yet
        for (int i = 0; i < 500 && (main.findViewById(R.id.viewPager) == null
                || ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter() == null); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        ListView attrs = (ListView) main.findViewById(R.id.first_list);
        assertNull(attrs.getAdapter());
        // Submit is tapped while the attribute list still has no adapter. The attributes then
        // still arrive, with 2 entries.
        main.findViewById(R.id.submit).performClick();
        idleUntil(() -> attrs.getAdapter() != null);
        assertEquals(2, attrs.getCount());
    }

    @Test
    public void valuesSortedUnderTheHashSignKeepTheirOrder() {
        // 酱香 comes first, and the two values starting with a digit follow it in their given order,
        // 52度 before 53度.
        List<PySortModel> models = new HomeFilterFragment().buildSortedModels(Arrays.asList("52度", "53度", "酱香"));
        assertEquals("酱香", models.get(0).getWord());
        assertEquals("52度", models.get(1).getWord());
        assertEquals("53度", models.get(2).getWord());
    }

    /** The prompt's text and action for this user, and what the action starts. */
    private static Intent prompt(String phone, String tips, String action) throws Exception {
        // Each call closes the previous screens and starts a fresh MainActivity. A null phone
        // leaves the visitor signed out.
        Screens.closeAll();
        if (phone != null) {
            BuyerSession.login(phone);
        }
        Activity main = selectTab();
        // The prompt is a snackbar shown after the tab opens, so the test waits for its text view.
        idleUntil(() -> main.findViewById(R.id.snackbar_text) != null);
        assertEquals(tips, ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        TextView button = (TextView) main.findViewById(R.id.snackbar_action);
        assertEquals(action, button.getText().toString());
        Screens.tap(button);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void verificationPromptFollowsSignInLevelAndStatus() throws Exception {
        assertEquals(LoginActivity.class.getName(),
                prompt(null, "登录后即可查看商品价格", "登录").getComponent().getClassName());
        assertEquals(SetUserLevelActivity.class.getName(),
                prompt("13800000004", "您还未选择店铺类型，请完善资料", "选择").getComponent().getClassName());
        assertEquals(AuthActivity.class.getName(),
                prompt("13800000003", "您还未完成资质认证，请提交资料", "提交").getComponent().getClassName());
        // The buyer being verified gets a dial intent to the service number rather than a screen.
        Intent dial = prompt("13800000005", "资质认证中，请耐心等待", "联系客服");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        Screens.closeAll();
        BuyerSession.login("13800000002");
        Activity main = selectTab();
        waitForProducts(main, 10);
        // Buyer 2 gets no prompt once the goods have loaded.
        assertNull(main.findViewById(R.id.snackbar_text));
    }
}
