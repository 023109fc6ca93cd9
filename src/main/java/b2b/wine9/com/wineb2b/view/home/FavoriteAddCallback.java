/*
 * Handles the reply to a favorite-add request: doResponse hides ProductDetailActivity's loading
 * view, and success shows a toast and leaves the checkbox update to the activity's handler, not to
 * this network callback.
 */
package b2b.wine9.com.wineb2b.view.home;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class FavoriteAddCallback extends BaseCallback<Result> {

    final ProductDetailActivity activity;

    FavoriteAddCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show("收藏成功！");
        // MSG_COLLECT makes ProductDetailHandler tick the favorite checkbox.
        activity.handler.sendEmptyMessage(ProductDetailActivity.MSG_COLLECT);
    }
}
