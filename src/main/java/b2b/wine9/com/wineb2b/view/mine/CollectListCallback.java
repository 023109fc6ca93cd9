package b2b.wine9.com.wineb2b.view.mine;

import android.view.View;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.CollectList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Loads one page of favourites; appendMode true adds it to the current list, false replaces the
 * list (refresh).
 */
class CollectListCallback implements Callback<Result<CollectList>> {
    final CollectListActivity activity;
    final boolean appendMode;

    CollectListCallback(CollectListActivity activity, boolean appendMode) {
        this.activity = activity;
        this.appendMode = appendMode;
    }

    @Override
    public void onResponse(Response<Result<CollectList>> response, Retrofit retrofit) {
        // The progress indicator and the paging spinner are ended first, so they go away on every
        // status, including errors and an empty page.
        activity.hideLoading();
        activity.pullToRefresh.onRefreshComplete();
        Result<CollectList> result = response.body();
        if (result == null) {
            // An HTTP error status leaves no body to read.
            ToastUtil.show(activity.getString(R.string.error_msg));
        } else if (result.getStatus() == 200) {
            // Only the first result entry is read. An empty page leaves the list and totalCount
            // unchanged, and shows the empty view only when no favourites are listed.
            if (result.getResult().size() > 0 && result.getResult().get(0).getCollectList().size() > 0) {
                activity.emptyView.setVisibility(View.GONE);
                activity.totalCount = result.getResult().get(0).getTotal_count();
                if (appendMode) {
                    activity.collectList.addAll(result.getResult().get(0).getCollectList());
                } else {
                    // In replace mode the list object itself is swapped, so the adapter gets the
                    // new list through the handler.
                    activity.collectList = result.getResult().get(0).getCollectList();
                }
                // The UI is updated through message 2222, so the adapter is only changed on the
                // handler's thread.
                activity.handler.sendEmptyMessage(2222);
            } else if (activity.collectList.isEmpty()) {
                activity.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtil.show(result.getStatusMsg());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        activity.hideLoading();
        activity.pullToRefresh.onRefreshComplete();
        ToastUtil.show(activity.getString(R.string.error_msg));
    }
}
