package b2b.wine9.com.wineb2b.view.home;

import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class ProductDetailCallback extends BaseCallback<Result<Product>> {

    final ProductDetailActivity activity;

    ProductDetailCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result<Product> result, Retrofit retrofit) {
        // Only the first product is used; an empty result shows the server's status message and
        // leaves no product, so onProductLoaded shows the error dialog.
        if (result.getResult().size() > 0) {
            activity.product = result.getResult().get(0);
            // MSG_LOAD_PRODUCT makes ProductDetailHandler call onProductLoaded on the handler's
            // thread.
            activity.handler.sendEmptyMessage(ProductDetailActivity.MSG_LOAD_PRODUCT);
        } else {
            ToastUtil.show(result.getStatusMsg());
            activity.product = null;
            activity.handler.sendEmptyMessage(ProductDetailActivity.MSG_LOAD_PRODUCT);
        }
    }
}
