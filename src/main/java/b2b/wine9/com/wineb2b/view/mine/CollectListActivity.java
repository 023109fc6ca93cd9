/*
 * Shows the signed-in user's favourite products in a pull-to-refresh list. loadCollects requests
 * pages of ten and passes the append flag to CollectListCallback. cancelCollect sends a drop
 * request for the long-pressed row and gives CancelCollectCallback that row's position. Both
 * requests go to the same getCollectionList endpoint and differ only by the action parameter.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.adapter.ProductListAdapter;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Shared with the adapter; a fresh load replaces it and the handler hands the new list over.
     */
    List<Product> collectList = new ArrayList<>();
    int totalCount = 0;
    View emptyView;
    PullToRefreshListView pullToRefresh;
    ProductListAdapter adapter;
    Handler handler = new CollectListHandler(this);

    /**
     * A plain launch with no extras: the user id is read from UserStorage when each request is
     * built.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, CollectListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        setTitle("我的收藏");
        initViews();
        // The first load is a full reload starting at page 1.
        showLoading();
        loadCollects(false);
    }

    private void initViews() {
        emptyView = findViewById(R.id.lay_collect_empty);
        findViewById(R.id.btn_collect_go).setOnClickListener(new CollectBackClickListener(this));
        pullToRefresh = (PullToRefreshListView) findViewById(R.id.collect_list);
        // Collect mode already opens the product on a row tap and wires the swipe delete.
        adapter = new ProductListAdapter(this, collectList, pullToRefresh, true);
        pullToRefresh.setAdapter(adapter);
        // Only pulling up from the end is enabled, which reaches onPullUpToRefresh and loads the
        // next page.
        pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefresh.setOnRefreshListener(this);
        // The menu listener is set on the inner ListView, so the menu positions it reports count
        // the list header.
        pullToRefresh.getRefreshableView().setOnCreateContextMenuListener(new CollectContextMenuListener(this));
    }

    /**
     * 加载收藏列表
     *
     * @param append 是否分页加载，false为重新加载
     */
    private void loadCollects(boolean append) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "getcollectlist");
        params.put("uid", UserStorage.getUserId());
        // Page size 10 must match the divisor used to work out the next page below.
        params.put("pageSize", 10);
        if (append) {
            // The next page is derived from the number of loaded items. For example, 20 loaded
            // items gives page 3.
            params.put("page", collectList.size() / 10 + 1);
        } else {
            params.put("page", 1);
        }
        ApiLoader.newAPI().getCollectionList(params).enqueue(new CollectListCallback(this, append));
    }

    /**
     * Sends the drop request for the long-pressed row; position counts the list header, so the
     * goods sit at position - 1.
     */
    private void cancelCollect(int position) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "dropcollectgoods");
        params.put("uid", UserStorage.getUserId());
        // For example, a long press on the first product gives position 1, which maps to index 0.
        params.put("gid", collectList.get(position - 1).getGoods_id());
        ApiLoader.newAPI().getCollectionList(params).enqueue(new CancelCollectCallback(this, position));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id 0 is the "取消收藏" entry added by CollectContextMenuListener.
        if (item.getItemId() == 0) {
            // The menu info describes the row of the inner ListView that was long-pressed.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            cancelCollect(info.position);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down reload discards paging and asks for page 1 again.
        loadCollects(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // A pull-up appends the page after the items already loaded.
        loadCollects(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
