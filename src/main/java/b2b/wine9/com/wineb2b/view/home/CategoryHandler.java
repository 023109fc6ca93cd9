/*
 * Applies a finished product load to CategoryFragment on the handler's thread. It passes the
 * fragment's current product list to the adapter, ends the pull-to-refresh indicator and shows the
 * empty prompt only when the list is empty.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CategoryHandler extends Handler {
    final CategoryFragment fragment;

    CategoryHandler(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CategoryFragment.MSG_LIST_UPDATED:
                // setProducts is needed because ProductListCallback may have swapped
                // fragment.products for a new list object.
                fragment.productAdapter.setProducts(fragment.products);
                fragment.productAdapter.notifyDataSetChanged();
                fragment.productList.onRefreshComplete();
                if(fragment.products.size() > 0) {
                    fragment.emptyLayout.setVisibility(View.GONE);
                } else {
                    fragment.emptyLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
