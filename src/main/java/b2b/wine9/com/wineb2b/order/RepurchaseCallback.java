/*
 * Handles a successful buy-again reply by showing a fixed success toast; the reply body is not
 * read and the order list is left unchanged.
 */
package b2b.wine9.com.wineb2b.order;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class RepurchaseCallback extends BaseCallback<Result> {

    final OrderAdapter owner;

    RepurchaseCallback(OrderAdapter owner){
        this.owner=owner;
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show(owner.activity.getString(R.string.reshopping_success));
    }
}
