/*
 * Shows a paged, pull-to-refresh product list for one category, with an optional side list of its
 * child categories that switches which category is listed. Each load builds a request map and
 * enqueues it with a ProductListCallback. That callback writes totalCount and products into this
 * fragment and then posts MSG_LIST_UPDATED, which CategoryHandler turns into an adapter refresh.
 * currentPage and isLoadingMore are shared with the callback: a reset to page 1 replaces the list,
 * while a pull-up appends the next page. initViews reads the arguments and must run before
 * loadProducts.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.adapter.ProductListAdapter;
import b2b.wine9.com.wineb2b.model.dao.Category;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.ProductList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseFragment;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;

public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * The handler only acts on this value, which ProductListCallback also sends.
     */
    static final int MSG_LIST_UPDATED = 2222;
    private final int MSG_RESERVED_ONE = 3333;
    private final int MSG_RESERVED_TWO = 4444;
    private final String TAG = "CategoryFragment";
    ProductListAdapter productAdapter;
    PullToRefreshListView productList;
    LinearLayout emptyLayout;
    private View rootView;
    private Call<Result<ProductList>> productCall;
    /**
     * Either replaced or appended to by ProductListCallback; CategoryHandler hands the current
     * object to the adapter.
     */
    List<Product> products = new ArrayList();
    /**
     * Total item count reported by the last reply; it stays 0 until a reply with results arrives,
     * so a pull-up before that takes the end-of-list branch.
     */
    int totalCount = 0;
    /**
     * Starts at 1 and is pre-incremented by each pull-up before its request is sent.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Set in initViews to the first child's id, or to the category's own id when there are no
     * children.
     */
    private int categoryId = 0;
    private Category category;
    private String attribute;
    // true while the next page is appended to the list instead of replacing it
    boolean isLoadingMore = false;
    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs this
     * fragment.
     */
    Handler handler = new CategoryHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(category != null) {
            MobclickAgent.onPageStart(category.getValue());
        }
        // initViews runs on every resume, so views, adapter and listeners are rebuilt and the
        // arguments reread before a fresh page-1 load replaces the list.
        initViews(rootView);
        currentPage = 1;
        isLoadingMore = false;
        loadProducts(categoryId, currentPage, pageSize);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(category != null) {
            MobclickAgent.onPageEnd(category.getValue());
        }
        // Cancels the latest product request when the fragment pauses; only the most recent call
        // is tracked in productCall.
        if(productCall != null) {
            productCall.cancel();
        }
    }

    private void initViews(View view) {
        ListView categoryList = (ListView)view.findViewById(R.id.category_list);
        categoryList.setOnItemClickListener(this);
        category = (Category)getArguments().getSerializable("category");
        // With children, the first child is listed first and checked. For example, child ids [5,
        // 8] give categoryId 5 and a two-row list with row 0 checked.
        if(category != null && category.getChildren().size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
            categoryId = category.getChildren().get(0).getId();
            String[] values = new String[category.getChildren().size()];
            for(int i = 0; i < values.length; i++) {
                values[i] = category.getChildren().get(i).getValue();
            }
            categoryList.setAdapter(new ArrayAdapter(getActivity(), R.layout.item_home_category, R.id.text1, values));
            categoryList.setItemChecked(0, true);
        } else {
            categoryList.setVisibility(View.GONE);
            categoryId = category.getId();
        }
        // When an attribute filter is given, the child list is hidden and loadProducts sends the
        // parent category's id with the attribute.
        attribute = getArguments().getString("attribute");
        if(attribute != null) {
            categoryList.setVisibility(View.GONE);
        }
        productList = (PullToRefreshListView)view.findViewById(R.id.product_list);
        // The adapter gets the products list as it is now; because the list may later be replaced,
        // CategoryHandler calls setProducts on each update.
        productAdapter = new ProductListAdapter(getActivity(), products, productList);
        productList.setAdapter(productAdapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page.
        productList.setMode(PullToRefreshBase.Mode.BOTH);
        productList.setOnRefreshListener(this);
        emptyLayout = (LinearLayout)view.findViewById(R.id.lay_prompt);
    }

    /**
     * Builds the query map for one page. userId is added only when a user is stored, and
     * productCall keeps the call so onPause can cancel it.
     */
    private void loadProducts(int catId, int page, int pageSize) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("appName", "goods");
        param.put("action", "getgoodslist");
        param.put("gtype", MainActivity.headerMode);
        param.put("catId", catId);
        param.put("page", page);
        param.put("pageSize", pageSize);
        if(UserStorage.loadUser() != null) {
            param.put("userId", UserStorage.getUserId());
        }
        if(attribute != null) {
            param.put("attrvalue", attribute);
            // Overrides the catId put above, so the selected child is ignored while an attribute
            // filter is active.
            param.put("catId", category.getId());
            android.util.Log.d(TAG, attribute);
        }
        productCall = ApiLoader.newAPI().getProductList(param);
        productCall.enqueue(new ProductListCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row position i indexes children directly, because the list adapter was filled from the
        // children in the same order.
        currentPage = 1;
        isLoadingMore = false;
        categoryId = category.getChildren().get(i).getId();
        // A fresh empty list; if the reply carries no results, the callback leaves it untouched
        // and the handler shows the empty prompt.
        products = new ArrayList<>();
        loadProducts(categoryId, currentPage, pageSize);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isLoadingMore = false;
        currentPage = 1;
        loadProducts(categoryId, currentPage, pageSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: with totalCount 25 and pageSize 10, after pages 1 and 2 there are 20 items, so
        // page 3 is requested; at 25 items the else branch runs.
        if(products.size() < totalCount) {
            isLoadingMore = true;
            loadProducts(categoryId, ++currentPage, pageSize);
        } else {
            // No request is made here, so the message is sent directly to end the pull-up
            // indicator through onRefreshComplete, and a toast is shown.
            handler.sendEmptyMessage(MSG_LIST_UPDATED);
            ToastUtil.show("已经全部加载完毕");
        }
    }
}
