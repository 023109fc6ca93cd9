package b2b.wine9.com.wineb2b.adapter;

import b2b.wine9.com.wineb2b.model.dao.CollectList;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * Drops the row of the product whose removal was asked for.
 */
class CollectDeleteCallback extends BaseCallback<Result<CollectList>> {

    final ProductListAdapter adapter;
    final Product product;

    CollectDeleteCallback(ProductListAdapter adapter, Product product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    protected void success(Result<CollectList> data, Retrofit retrofit) {
        ToastUtil.show("取消收藏成功");
        // Removed by the product itself, as rows may have shifted before the reply arrived.
        adapter.products.remove(product);
        adapter.notifyDataSetChanged();
    }
}
