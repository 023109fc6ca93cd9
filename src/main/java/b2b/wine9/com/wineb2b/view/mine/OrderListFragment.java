/*
 * Shows the stored user's orders as a list paged four at a time, filtered by the position given in
 * the fragment's arguments. Each resume rebinds the views and requests page 1. Pulling up from the
 * end requests the next page. OrderListCallback fills orders and posts MSG_REFRESH to handler.
 * Pausing cancels the outstanding request, and tapping a row opens the order detail page.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.order.OrderAdapter;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.OrderList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.common.BaseFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;

/**
 * Description：订单列表Fragment
 */
public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    LinearLayout promptLayout;

    PullToRefreshListView listView;

    private View contentView;

    OrderAdapter adapter;

    /**
     * Holds only the latest request, which is the one onPause cancels.
     */
    private Call<Result<OrderList>> orderListCall;

    List<Order> orders = new ArrayList<>();
    int totalCount = 0;
    Handler handler;

    static final int MSG_REFRESH = 1111;
    private int statusFilter;// 订单状态过滤，0为全部订单，默认0

    private final String tag = "OrderListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_order_list, null);
        return contentView;
    }

    public OrderListFragment() {
        // The handler is created in the constructor, before any request can post to it.
        handler = new PagedListHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // Views and a new adapter over the current orders list are set up on every resume, and
        // then page 1 is requested.
        initViews(contentView);
        loadOrders(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        if (orderListCall != null) {
            orderListCall.cancel();
        }
    }

    private void initViews(View view) {
        promptLayout = (LinearLayout) view.findViewById(R.id.lay_prompt);
        listView = (PullToRefreshListView) view.findViewById(R.id.order_list);
        adapter = new OrderAdapter(getActivity(), orders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Only pull-up from the end is enabled, which is why onPullDownToRefresh is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        // Must be read before loadOrders runs, and the fragment must have arguments, since
        // getArguments() is used without a check. loadOrders maps 1, 2 and 3 to order statuses 11,
        // 20 and 30. Any other value, the default 0 included, sends no status and lists every
        // order.
        statusFilter = getArguments().getInt("position", 0);
    }

    /**
     * 加载订单列表
     *
     * @param append 是否分页加载，false为新查询列表
     */
    private void loadOrders(boolean append) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "order");
        params.put("action", "getorderlist");
        params.put("uid", UserStorage.getUserId());
        params.put("pageSize", 4);
        if (statusFilter == 1) {
            params.put("orderStatus", 11);
        } else if (statusFilter == 2) {
            params.put("orderStatus", 20);
        } else if (statusFilter == 3) {
            params.put("orderStatus", 30);
        }
        if (append) {
            // With page size 4 and 8 orders held, 8/4+1 asks for page 3; with 6 held, 6/4+1 = 2
            // asks for page 2 again.
            params.put("page", orders.size() / 4 + 1);
        } else {
            params.put("page", 1);
        }

        orderListCall = ApiLoader.newAPI().getOrderList(params);
        orderListCall.enqueue(new OrderListCallback(this, append));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions are offset by one, so position 1 opens orders index 0.
        int key = orders.get(position - 1).getOrder_id();
        OrderDetailActivity.start(getActivity(), key);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the page after the orders already held.
        loadOrders(true);
    }
}
