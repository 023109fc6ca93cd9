/*
 * Handles the reply to the add-to-cart request that ProductAdapter.addToCart enqueues; on success
 * it shows a toast and broadcasts an AddToCartEvent.
 */
package b2b.wine9.com.wineb2b.adapter2;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.event.AddToCartEvent;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class AddToCartCallback extends BaseCallback<Result> {
    final ProductAdapter adapter;

    AddToCartCallback(ProductAdapter productAdapter) {
        adapter = productAdapter;
    }

    @Override
    protected void success(Result object, Retrofit retrofit) {
        //添加购物车成功
        ToastUtil.show("添加成功");
        // Posted on the default EventBus, so any registered subscriber learns that an item was
        // added.
        de.greenrobot.event.EventBus.getDefault().post(new AddToCartEvent());
    }
}
