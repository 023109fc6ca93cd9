/*
 * Reply handler for buying an order again. A success shows the reshopping_success string as a
 * toast, and doResponse hides the detail screen's loading indicator.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class ReshoppingCallback extends BaseCallback<Result> {
    final OrderDetailActivity activity;

    ReshoppingCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show(activity.getString(R.string.reshopping_success));
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }
}
