/*
 * Handles the reply to an add-to-cart request for ProductDetailActivity: doResponse hides the
 * activity's loading view, and success shows a confirmation toast, posts an AddToCartEvent on the
 * default EventBus for any subscribers, and then plays the cart animation.
 */
package b2b.wine9.com.wineb2b.view.home;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.event.AddToCartEvent;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit.Retrofit;

class AddToCartCallback extends BaseCallback<Result> {

    final ProductDetailActivity activity;

    AddToCartCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show("添加成功！");
        EventBus.getDefault().post(new AddToCartEvent());
        activity.playCartAnimation();
    }
}
