/*
 * Applies order list updates that OrderListFragment posts as MSG_REFRESH, reading and changing the
 * fragment's orders, totalCount, adapter and listView fields directly.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.os.Handler;
import android.os.Message;

import b2b.wine9.com.wineb2b.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Refreshes the order list on MSG_REFRESH and decides whether more pages can still be pulled in.
 */
class PagedListHandler extends Handler {
    final OrderListFragment fragment;

    PagedListHandler(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case OrderListFragment.MSG_REFRESH:
                fragment.adapter.setOrders(fragment.orders);
                fragment.adapter.notifyDataSetChanged();
                // The pull spinner is ended before the mode changes, on every refresh.
                fragment.listView.onRefreshComplete();

                // With 45 of 45 or more loaded, pulling is disabled and an all-loaded toast
                // appears. With 20 of 45, PULL_FROM_END lets the user pull for the next page.
                if (fragment.orders.size() == fragment.totalCount) {
                    fragment.listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    ToastUtil.show("已全部加载完毕");
                } else if (fragment.orders.size() > fragment.totalCount) {
                    fragment.listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    ToastUtil.show("已全部加载完毕");
                } else {
                    fragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                break;
        }
    }
}
