/*
 * Handles the server reply after one favourite is removed from the collect list, and hides loading
 * first on every path. On status 200 it drops that entry from the activity's list and posts
 * message 3333 so the handler rebinds the adapter. Any other status, a null body or a failure only
 * shows a toast.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.CollectList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class CancelCollectCallback implements Callback<Result<CollectList>> {
    final CollectListActivity activity;
    final int position;

    CancelCollectCallback(CollectListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResponse(Response<Result<CollectList>> response, Retrofit retrofit) {
        activity.hideLoading();
        Result<CollectList> result = response.body();
        if (result == null) {
            // An HTTP error status leaves no body to read.
            ToastUtil.show(activity.getString(R.string.error_msg));
        } else if (result.getStatus() == 200) {
            ToastUtil.show("取消收藏成功");
            // The list index is one less than the position this callback was given, so position 3
            // removes entry 2.
            activity.collectList.remove(position - 1);
            activity.handler.sendEmptyMessage(3333);
        } else {
            ToastUtil.show(result.getStatusMsg());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        activity.hideLoading();
        ToastUtil.show(activity.getString(R.string.error_msg));
    }
}
