/*
 * Handles the product list reply for CategoryFragment. It copies the reported total and the
 * products into the fragment, replacing or appending by isLoadingMore, then posts MSG_LIST_UPDATED
 * so CategoryHandler refreshes the view.
 */
package b2b.wine9.com.wineb2b.view.home;

import b2b.wine9.com.wineb2b.model.dao.ProductList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

class ProductListCallback extends BaseCallback<Result<ProductList>> {
    final CategoryFragment fragment;

    ProductListCallback(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void success(Result<ProductList> value, Retrofit retrofit) {
        // Only the first result entry is read. An empty result leaves totalCount and products as
        // they were.
        if (value.getResult().size() > 0) {
            fragment.totalCount = value.getResult().get(0).getTotal_count();
            if (fragment.isLoadingMore) {
                fragment.products.addAll(value.getResult().get(0).getProductlist());
            } else {
                fragment.products = value.getResult().get(0).getProductlist();
            }
        }
    }

    @Override
    protected void doResponse() {
        // Sends the update message from doResponse, so the handler can end the refresh indicator
        // and redraw the list.
        fragment.handler.sendEmptyMessage(CategoryFragment.MSG_LIST_UPDATED);
    }
}
