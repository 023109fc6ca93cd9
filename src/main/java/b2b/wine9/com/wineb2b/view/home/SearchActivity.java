/*
 * Searches products by keyword, with paged results and a per-user keyword history. The history
 * comes from SearchHistoryDao, capped at MAX_HISTORY, with an empty SearchHistory placed at index
 * 0 that the adapter draws as the clear row. The autocomplete field filters those rows on the
 * keyword's start or the start of any space-separated word. onItemClick and onPullUpToRefresh call
 * searchProducts, which saves the keyword and then sends the list request with a gtype chosen from
 * the user level and the type selector. The reply goes to SearchCallback. pageNo, totalCount,
 * isLoadingMore and products tie paging to that reply. The screen also listens on EventBus and
 * closes on JumpToCartEvent.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.adapter.ProductListAdapter;
import b2b.wine9.com.wineb2b.db.SearchHistoryDao;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.SearchHistory;
import b2b.wine9.com.wineb2b.model.event.JumpToCartEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.custom.SearchAutoCompleteTextView;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2{


    TextView searchKeyView;
    SearchAutoCompleteTextView searchEdit;

    private SearchHistoryDao historyDao;
    private List<SearchHistory> historyList;
    SearchHistoryAdapter historyAdapter;

    PullToRefreshListView resultList;
    ProductListAdapter productAdapter;
    /**
     * Handed to ProductListAdapter at creation, and measured against totalCount when pulling up.
     */
    List<Product> products = new ArrayList<>();
    private TextView typeSelector;

    private RelativeLayout searchBox;

    /**
     * Makes the handler show the current products; sent after each search reply and when a pull-up
     * finds every result already loaded.
     */
    static final int MSG_LIST_UPDATED = 2222;

    /**
     * Caps the history query; the adapter reports one row more, the clear row at position 0.
     */
    private static final int MAX_HISTORY = 5;
    LinearLayout promptLayout;

    /**
     * Stays 0 before any reply, so a pull-up then sends no request and only posts
     * MSG_LIST_UPDATED.
     */
    int totalCount = 0;
    /**
     * Pages start at 1. A pull-up raises pageNo before requesting, and a history pick resets it to
     * 1.
     */
    int pageNo = 1, pageSize = 10;
    private final String TAG = "SearchActivity";

    Handler handler = new SearchHandler(this);

    /**
     * true while the next page is appended to the list instead of replacing it; a new search clears it.
     */
    boolean isLoadingMore = false;

    public static void start(Context context) {
        Intent starter = new Intent(context, SearchActivity.class);
        context.startActivity(starter);
    }

    /**
     * The shared element is tied to the name "image", the same name that initViews gives the
     * search box, so the transition can pair the two.
     */
    public static void startWithTransition(android.support.v7.app.AppCompatActivity activity, View view, int resId) {
        Intent starter = new Intent(activity, SearchActivity.class);
        starter.putExtra("resId", resId);
        android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "image");
        android.support.v4.app.ActivityCompat.startActivity(activity, starter, options.toBundle());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        getSupportActionBar().hide();

        historyDao = new SearchHistoryDao(this);
        initViews();

        // Registration pairs with unregister in onDestroy, and lets onEventMainThread close this
        // screen.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(historyDao != null) {
            historyDao.close();
        }

        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        promptLayout = (LinearLayout) this.findViewById(R.id.lay_prompt);

        searchBox = (RelativeLayout) findViewById(R.id.lay_search_box);
        ViewCompat.setTransitionName(searchBox, "image");
        searchKeyView = (TextView) findViewById(R.id.search_key);

        resultList = (PullToRefreshListView) findViewById(R.id.product_list);
        productAdapter = new ProductListAdapter(this, products, resultList);
        resultList.setAdapter(productAdapter);
        // Only pulling from the end triggers a refresh, which is why onPullDownToRefresh has no
        // body.
        resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        resultList.setOnRefreshListener(this);
        ((TextView) findViewById(R.id.backBtn)).setOnClickListener(this);
        searchEdit = (SearchAutoCompleteTextView) findViewById(R.id.search_edit);

        // The uid and the limit are both passed to the DAO as strings.
        historyList = historyDao.findRecentByUid("" + UserStorage.getUserId(), "" + MAX_HISTORY);
        if (historyList.size() > 0) {
            // The clear placeholder is added only when some history exists, so an empty history
            // shows no clear row.
            historyList.add(0, new SearchHistory());
        }
        // The adapter keeps this same list object, so the clear-and-refill in saveSearchHistory
        // changes what it reads.
        historyAdapter = new SearchHistoryAdapter(historyList);
        searchEdit.setAdapter(historyAdapter);

        searchEdit.setOnClickListener(new SearchClickListener(this));
        searchEdit.setOnItemClickListener(this);
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        typeSelector = (TextView) findViewById(R.id.select);
        typeSelector.setOnClickListener(this);

        // Level 1 users get the type selector and no search icon. Everyone else, including users
        // who are not logged in, gets the icon with 10 dp of padding.
        if(UserStorage.loadUser() != null && UserStorage.loadUser().getWine_user_level() == 1) {
            typeSelector.setVisibility(View.VISIBLE);
            searchEdit.setCompoundDrawables(null, null, null, null);
        } else {
            typeSelector.setVisibility(View.GONE);
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search_icon, 0, 0, 0);
            searchEdit.setCompoundDrawablePadding((int) com.mikepenz.materialize.util.UIUtils.convertDpToPixel(10.0F, this));
        }

        // headerMode 1 makes the selector start on the global type, and that in turn sends gtype 1
        // for level 1 users.
        if (MainActivity.headerMode == 1) {
            typeSelector.setText(R.string.business_type_global);
        }
    }

    void searchProducts(String key, int page, int size) {
        // An empty key only shows a toast: nothing is saved and no request is sent.
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show("请输入关键字");
        } else {
            // Runs on every call, so loading page 2 by pull-up saves the same keyword again and
            // raises its count.
            saveSearchHistory(key);
            showLoading();
            // 开始查询
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("appName", "goods");
            hashMap.put("action", "getgoodslist");
            if (UserStorage.loadUser() != null) {
                if (UserStorage.loadUser().getWine_user_level() == 1) {
                    // 按搜索框右侧按钮状态决定商品展示类型
                    if (typeSelector.getText().toString().equals(this.getString(R.string.business_type_china))) {
                        hashMap.put("gtype", 2);
                    } else {
                        hashMap.put("gtype", 1);
                    }
                } else {
                    // 客人默认查询local
                    hashMap.put("gtype", 2);
                }
                hashMap.put("userId", UserStorage.getUserId());
            } else {
                hashMap.put("gtype", 2);
            }
            hashMap.put("page", page);
            hashMap.put("pageSize", size);
            hashMap.put("keyword", key);

            // The callback gets the searched key along with the activity.
            ApiLoader.newAPI().getProductList(hashMap).enqueue(new SearchCallback(this, key));
        }
    }

    /**
     * 保存搜索历史记录
     *
     * @param key 搜索词
     */
    private void saveSearchHistory(String key) {
        SearchHistory searchHistory = historyDao.findByKeywordAndUid(key, "" + UserStorage.getUserId());


        // A stored entry with a count of at least 1 is bumped and re-timed, so searching a keyword
        // twice leaves one row with count 2. Anything else inserts a new row with count 1.
        if (searchHistory != null && searchHistory.getCount() >= 1) {

            searchHistory.setCount(searchHistory.getCount() + 1);
            searchHistory.setAddtime(System.currentTimeMillis());
            historyDao.updateHistory(searchHistory);
        } else {
            searchHistory = new SearchHistory();
            searchHistory.setAddtime(System.currentTimeMillis());
            searchHistory.setCount(1);
            searchHistory.setUid(UserStorage.getUserId());
            searchHistory.setKeyword(key);
            historyDao.insert(searchHistory);
        }


        // Rebuilt from the DAO, so the newest search appears in the suggestions, with the
        // placeholder put back in front.
        historyList.clear();
        historyList.addAll(historyDao.findRecentByUid("" + UserStorage.getUserId(), "" + MAX_HISTORY));
        if (historyList.size() > 0) {
            historyList.add(0, new SearchHistory());
        }
        // The refilled history shows whole until the next typing filters it.
        historyAdapter.filteredHistories = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.select:
                // Flips between the two type labels. The next search reads the label text to
                // choose gtype.
                if (typeSelector.getText().toString().equals(this.getString(R.string.business_type_china))) {
                    typeSelector.setText(R.string.business_type_global);
                } else {
                    typeSelector.setText(R.string.business_type_china);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A picked history keyword is already in the field: search it as a new search.
        pageNo = 1;
        isLoadingMore = false;
        searchProducts(searchEdit.getText().toString().trim(), pageNo, pageSize);
        hideKeyboard();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        // With totalCount 23 and pageSize 10, pull-ups load page 2 (10 < 23) and page 3 (20 < 23).
        // Once 23 rows are held, the next pull-up only posts MSG_LIST_UPDATED.
        if (products.size() < totalCount) {
            isLoadingMore = true;
            String key = searchEdit.getText().toString().trim();
            searchProducts(key, ++pageNo, pageSize);
        } else {
            handler.sendEmptyMessage(MSG_LIST_UPDATED);
        }
    }


    final void hideKeyboard() {
        // Uses the field's window token, so it works no matter which view holds focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * 搜索历史记录适配器
     * <p/>
     * 第一项为清空历史记录
     */
    class SearchHistoryAdapter extends BaseAdapter implements Filterable {

        /**
         * The same list object as historyList in the activity, refilled in place by
         * saveSearchHistory.
         */
        List<SearchHistory> histories;


        public SearchHistoryAdapter(List<SearchHistory> histories) {
            this.histories = histories;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the clear row at position 0, both in the whole history and in filtered
            // results.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getCount() {
            // With the placeholder added, five recent entries become six items, and all six are
            // shown.
            return shown().size() < MAX_HISTORY + 1 ? shown().size() : MAX_HISTORY + 1;
        }

        /**
         * The filter's result once it has run, else the whole history.
         */
        private List<SearchHistory> shown() {
            return filteredHistories != null ? filteredHistories : histories;
        }

        @Override
        public Object getItem(int position) {
            // Returns the keyword, which AutoCompleteTextView turns into text for the field when a
            // row is picked; onItemClick then reads that text.
            return shown().get(position).getKeyword();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (this.getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = View.inflate(SearchActivity.this, R.layout.item_autotext_search, null);
                }

                // The listener is attached again on every bind, because a recycled row would
                // otherwise keep whatever listener it had before.
                convertView.findViewById(R.id.img_item_autotext_clear).setOnClickListener(new ClearHistoryClickListener(this));
            } else {
                HistoryViewHolder viewHolder;
                if (convertView == null) {
                    convertView = View.inflate(SearchActivity.this, R.layout.item_searchactivity_autotext, null);
                    viewHolder = new HistoryViewHolder();
                    viewHolder.keywordView = (TextView) convertView.findViewById(R.id.txt_item_autotext_keyword);
                    // The holder is stored in the view's tag, so recycled rows skip the lookup by
                    // id.
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (HistoryViewHolder) convertView.getTag();
                }

                viewHolder.keywordView.setText(shown().get(position).getKeyword());
            }
            return convertView;
        }

        /**
         * ViewHolder类
         */
        private class HistoryViewHolder {
            public TextView keywordView;
        }

        @Override
        public Filter getFilter() {
            // Created once and reused for every keystroke.
            if (filter == null)
                filter = new HistoryFilter();
            return filter;
        }

        private Filter filter;
        /**
         * Filter runs performFiltering on a worker thread, so the source list is copied under this
         * lock before it is read.
         */
        private final Object filterLock = new Object();

        List<SearchHistory> filteredHistories;

        private class HistoryFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty constraint returns a copy of the whole history, placeholder included.
                if (constraint == null || constraint.length() == 0) {
                    ArrayList<SearchHistory> list;
                    synchronized (filterLock) {
                        list = new ArrayList<SearchHistory>(histories);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    String key = constraint.toString().toLowerCase();
                    ArrayList<SearchHistory> tmpSource;

                    synchronized (filterLock) {
                        tmpSource = new ArrayList<SearchHistory>(histories);
                    }
                    int count = tmpSource.size();
                    ArrayList<SearchHistory> finalList = new ArrayList<SearchHistory>();

                    // Starts at 1: the placeholder at index 0 has no keyword.
                    for (int i = 1; i < count; i++) {
                        SearchHistory value = tmpSource.get(i);
                        String historyItem = value.getKeyword();
                        String historyItemValue = historyItem.toLowerCase();

                        // With key "wi", the keyword "wine list" matches on its start and "red
                        // wine" matches on its second word; each keyword is added at most once.
                        if (historyItemValue.startsWith(key)) {
                            finalList.add(value);
                        } else {
                            String[] words = historyItemValue.split(" ");

                            for (String word : words) {
                                if (word.startsWith(key)) {
                                    finalList.add(value);
                                    break;
                                }
                            }
                        }
                    }
                    // The clear row heads the matches, as it heads the whole history.
                    if (!finalList.isEmpty()) {
                        // With no matches the list stays empty, count is 0, and publishResults
                        // invalidates the data set instead of refreshing it.
                        finalList.add(0, tmpSource.get(0));
                    }
                    results.values = finalList;
                    results.count = finalList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The rows shown from now on.
                filteredHistories = (List<SearchHistory>) results.values;

                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Fires on the main thread when, for example, the product detail cart button posts this event,
     * so the search screen closes along with it.
     */
    public void onEventMainThread(JumpToCartEvent event) {
        finish();
    }
}
