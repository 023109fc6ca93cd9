/*
 * Handles the reply to a favorite-remove request: doResponse hides ProductDetailActivity's loading
 * view, and success shows a toast and leaves the checkbox update to the activity's handler, not to
 * this network callback.
 */
package b2b.wine9.com.wineb2b.view.home;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class FavoriteRemoveCallback extends BaseCallback<Result> {

    final ProductDetailActivity activity;

    FavoriteRemoveCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show("取消收藏！");
        // MSG_UNCOLLECT makes ProductDetailHandler clear the favorite checkbox.
        activity.handler.sendEmptyMessage(ProductDetailActivity.MSG_UNCOLLECT);
    }
}
