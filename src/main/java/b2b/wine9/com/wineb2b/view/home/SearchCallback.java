/*
 * Applies one page of product search results to SearchActivity. A non-empty page stores the total
 * count and either replaces activity.products or, while isLoadingMore is set, appends to it.
 * doResponse then hides the loading view and posts MSG_LIST_UPDATED, which makes SearchHandler
 * hand the list to the adapter.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.ProductList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import java.util.ArrayList;

import retrofit.Retrofit;

class SearchCallback extends BaseCallback<Result<ProductList>> {

    final SearchActivity activity;
    final String keyword;

    SearchCallback(SearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    protected void success(Result<ProductList> result, Retrofit retrofit) {
        // Results count only when the first entry exists and has products; otherwise, unless a
        // further page came back empty, the list is emptied and the no-result prompt shows the
        // keyword.
        if (result.getResult().size() > 0 && result.getResult().get(0).getProductlist().size() > 0) {
            activity.promptLayout.setVisibility(View.GONE);
            activity.totalCount = result.getResult().get(0).getTotal_count();
            if (activity.isLoadingMore) {
                activity.products.addAll(result.getResult().get(0).getProductlist());
            } else {
                // The server's own list becomes activity.products, so a later page loaded with
                // isLoadingMore is appended to this same list.
                activity.products = result.getResult().get(0).getProductlist();
            }
        } else if (!activity.isLoadingMore) {
            // A new empty list replaces the old results, so the next adapter update shows nothing.
            activity.products = new ArrayList<>();
            activity.promptLayout.setVisibility(View.VISIBLE);
            activity.searchKeyView.setText("抱歉，没有找到\"" + keyword + "\"相关的内容");
        }
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
        activity.handler.sendEmptyMessage(SearchActivity.MSG_LIST_UPDATED);
    }
}
