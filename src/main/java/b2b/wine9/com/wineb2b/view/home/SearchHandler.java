/*
 * Applies search results on the handler's thread: on MSG_LIST_UPDATED, posted by
 * SearchCallback.doResponse, it gives the current products to the adapter, redraws, and calls
 * onRefreshComplete on resultList.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler {

    final SearchActivity activity;

    SearchHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SearchActivity.MSG_LIST_UPDATED:
                activity.productAdapter.setProducts(activity.products);
                activity.productAdapter.notifyDataSetChanged();
                activity.resultList.onRefreshComplete();
                break;
        }
    }
}
