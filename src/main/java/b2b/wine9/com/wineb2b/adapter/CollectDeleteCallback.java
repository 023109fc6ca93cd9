package b2b.wine9.com.wineb2b.adapter;

import b2b.wine9.com.wineb2b.model.dao.CollectList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * Drops the row at the position captured when the row was bound.
 */
class CollectDeleteCallback extends BaseCallback<Result<CollectList>> {

    final ProductListAdapter adapter;
    final int position;

    CollectDeleteCallback(ProductListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected void success(Result<CollectList> data, Retrofit response) {
        ToastUtil.show("取消收藏成功");
        // The position is fixed at bind time, so if rows change before the reply arrives the wrong
        // row, or an out-of-range index, may be hit.
        adapter.products.remove(position);
        adapter.notifyDataSetChanged();
    }
}
