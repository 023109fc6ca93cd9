/*
 * Robolectric tests of the search screen. The prompt helper finds the no-result view next to the
 * list, and results collects goods names past the header rows. The submit helper types a keyword,
 * fires the keyboard search action and waits on isLoading, while pullUpAtTheEnd scrolls to the end
 * of the list and drags up to request the next page. The tests cover opening search from the main
 * screen, paging ten at a time, and an empty later page that keeps earlier rows. They also cover a
 * per-user keyword history of five entries below a clear row, and a domestic/global switch for a
 * level-one buyer.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.Screens;
import b2b.wine9.com.wineb2b.ShopTestBase;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.view.custom.SearchAutoCompleteTextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: opened from the recommend row and the toolbar; paged results; the per-user history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ShopTestBase {

    @After
    public void close() {
        Screens.closeAll();
    }

    /** The no-result prompt (the goods rows have a lay_prompt of their own). */
    private static View prompt(SearchActivity search) {
        // Takes child 1 of product_list's parent, so this depends on layout order: the prompt must
        // sit right after the list in that container.
        return ((ViewGroup) search.findViewById(R.id.product_list).getParent()).getChildAt(1);
    }

    private static List<String> results(SearchActivity search) {
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.product_list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Starts at getHeaderViewsCount so header rows are never cast to Product; the adapter's
        // count includes those headers, so the loop ends at it.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            names.add(((Product) adapter.getItem(i)).getGoods_name());
        }
        return names;
    }

    /** Types the keyword and presses the keyboard's search key; waits for the reply. */
    private static void submit(SearchActivity search, String keyword) throws Exception {
        SearchAutoCompleteTextView edit = (SearchAutoCompleteTextView) search.findViewById(R.id.search_edit);
        edit.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH follows the path of the keyboard's search key, so
        // the activity's editor listener starts the query.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> !search.isLoading());
    }

    private static void search(SearchActivity search, String keyword, int expected) throws Exception {
        submit(search, keyword);
        assertEquals(expected, results(search).size());
    }

    /** Scrolls the results to their end and pulls up there, which asks for the next page. */
    private static void pullUpAtTheEnd(SearchActivity search) {
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.product_list)).getRefreshableView();
        // Twenty half-height scrolls, each followed by 20 ms of looper time, move well past a page
        // of rows, so the drag below starts at the end of the list.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight() / 2);
            Screens.runFor(20);
        }
        View pullable = search.findViewById(R.id.product_list);
        // An upward drag from 80% to 10% of the view height triggers the pull-up load of the next
        // page.
        Screens.drag(pullable, pullable.getHeight() * 0.8f, pullable.getHeight() * 0.1f);
    }

    @Test
    public void searchFromTheRecommendRowAndTheToolbarPagesItsResults() throws Exception {
        Activity main = Screens.startMain();
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.recycler_recommend);
        // Position 0 of the recommend list is the search row.
        Screens.tap(rows.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removed that intent, so nothing is queued before the toolbar tap.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        // the toolbar's search icon, on the select tab
        Screens.tap(main.findViewById(R.id.bottom_ll1));
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The search icon is found by type, not by id, so every ImageButton child of the toolbar
        // gets tapped.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                Screens.tap(toolbar.getChildAt(i));
            }
        }
        assertEquals(SearchActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        SearchActivity search = (SearchActivity) Screens.startNext(main);

        // 21 domestic red wines, 10 a page
        search(search, "干红", 10);
        pullUpAtTheEnd(search);
        // The second page is appended, bringing the list to 20; the 21st goods would need a third
        // page.
        idleUntil(() -> results(search).size() == 20);
        assertEquals(20, results(search).size());

        // a new keyword starts a new list
        search(search, "白酒", 2);
        // Two hits, so the no-result prompt stays gone.
        assertEquals(View.GONE, prompt(search).getVisibility());

        search(search, "香槟", 0);
        // Zero hits show the prompt, and search_key quotes the keyword back.
        assertEquals(View.VISIBLE, prompt(search).getVisibility());
        assertEquals("抱歉，没有找到\"香槟\"相关的内容", ((TextView) search.findViewById(R.id.search_key)).getText().toString());
    }

    @Test
    public void anEmptyFurtherPageKeepsTheResults() throws Exception {
        SearchActivity search = Screens.start(SearchActivity.class, null);
        search(search, "干红", 10);
        // the field changed but was not searched: the next page asks for it and comes back empty
        ((TextView) search.findViewById(R.id.search_edit)).setText("香槟");
        pullUpAtTheEnd(search);
        // pageNo is already 2 right after the drag, before the reply arrives. The empty page then
        // leaves the ten rows in place and the prompt hidden.
        assertEquals(2, search.pageNo);
        idleUntil(() -> !search.isLoading());
        assertEquals(10, results(search).size());
        assertEquals(View.GONE, prompt(search).getVisibility());
    }

    @Test
    public void historyKeepsTheUsersLastFiveToPickAndClear() throws Exception {
        BuyerSession.login("13800000002");
        final SearchActivity first = Screens.start(SearchActivity.class, null);
        SearchActivity search = first;
        // Six keywords are submitted in order, and the history keeps only the last five, so the
        // first one is dropped.
        for (String keyword : new String[]{"干红", "白酒", "啤酒", "梅洛", "赤霞珠", "宁夏"}) {
            submit(search, keyword);
        }
        SearchAutoCompleteTextView edit = (SearchAutoCompleteTextView) search.findViewById(R.id.search_edit);
        ListAdapter history = edit.getAdapter();
        // the clear row and the last five, newest first
        assertEquals(6, history.getCount());
        // Index 0 is the clear row, so index 1 is the newest keyword and index 5 the oldest one
        // kept.
        assertEquals("宁夏", history.getItem(1));
        assertEquals("白酒", history.getItem(5));

        // typing leaves the matching keywords under the clear row, and keeps the dropdown
        Screens.showWindow(search);
        edit.requestFocus();
        edit.setText("梅");
        // Filtering is asynchronous, so the test waits until only the clear row and the one
        // keyword containing the typed character remain.
        idleUntil(() -> history.getCount() == 2);
        assertEquals("梅洛", history.getItem(1));
        assertTrue(edit.isPopupShowing());

        // picking one searches it
        Screens.tap(edit);
        ListView dropdown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picking row 1 fills the field and runs the search. first and search are the same
        // activity; the final copy exists because search is reassigned later and cannot be used
        // inside the lambda.
        dropdown.performItemClick(dropdown.getChildAt(1), 1, 1);
        assertEquals("梅洛", edit.getText().toString());
        idleUntil(() -> !first.isLoading() && results(first).size() == 6);
        assertEquals(6, results(first).size());

        // per user
        BuyerSession.login("13800000001");
        SearchActivity other = Screens.start(SearchActivity.class, null);
        assertEquals(0, ((SearchAutoCompleteTextView) other.findViewById(R.id.search_edit)).getAdapter().getCount());

        BuyerSession.login("13800000002");
        search = Screens.start(SearchActivity.class, null);
        Screens.showWindow(search);
        edit = (SearchAutoCompleteTextView) search.findViewById(R.id.search_edit);
        Screens.tap(edit);
        View clearRow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.img_item_autotext_clear);
        Screens.tap(clearRow);
        assertEquals("搜索记录已清空", ShadowToast.getTextOfLatestToast());
        // The clear removes the stored history itself, as shown by a brand-new activity whose
        // historyAdapter is empty.
        assertEquals(0, Screens.start(SearchActivity.class, null).historyAdapter.getCount());
    }

    @Test
    public void levelOneBuyerChoosesDomesticOrGlobalGoods() throws Exception {
        // This account is the level-one buyer that gets the type switch.
        BuyerSession.login("13800000001");
        SearchActivity search = Screens.start(SearchActivity.class, null);
        TextView type = (TextView) search.findViewById(R.id.select);
        assertEquals(View.VISIBLE, type.getVisibility());
        assertEquals("国内", type.getText().toString());
        search(search, "赤霞珠", 6);

        // Tapping the switch changes its label and limits the same keyword to global goods, 6 hits
        // becoming 1.
        Screens.tap(type);
        assertEquals("海外", type.getText().toString());
        search(search, "赤霞珠", 1);
        assertEquals("智利中央山谷赤霞珠干红葡萄酒 2015", results(search).get(0));
    }
}
