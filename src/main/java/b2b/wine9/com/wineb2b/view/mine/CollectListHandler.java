/*
 * Applies favourites-list changes that the network callbacks post. Message 2222, sent after a page
 * loads, rebinds the adapter and decides whether pulling for more stays on. Message 3333, sent
 * after a removal, only rebinds the adapter.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.os.Handler;
import android.os.Message;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class CollectListHandler extends Handler {
    final CollectListActivity activity;

    CollectListHandler(CollectListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2222:
                activity.adapter.setProducts(activity.collectList);
                activity.adapter.notifyDataSetChanged();
                activity.pullToRefresh.onRefreshComplete();
                // Once the loaded count reaches or passes totalCount, pulling for more is turned
                // off. With 20 loaded of 45, PULL_FROM_END stays on for the next page.
                if (activity.collectList.size() == activity.totalCount) {
                    activity.pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                } else if (activity.collectList.size() > activity.totalCount) {
                    activity.pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    activity.pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                break;
            case 3333:
                activity.adapter.setProducts(activity.collectList);
                activity.adapter.notifyDataSetChanged();
                break;
        }
    }
}
