/*
 * Asks the adapter to remove the row's product from the favourites when its swipe-delete button is
 * tapped. It passes the goods id and the row position bound in getView.
 */
package b2b.wine9.com.wineb2b.adapter;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.Product;

class CollectDeleteClickListener implements View.OnClickListener {

    final ProductListAdapter adapter;
    final Product product;
    final int position;

    CollectDeleteClickListener(ProductListAdapter adapter, Product product, int position) {
        this.adapter = adapter;
        this.product = product;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.removeFromCollect(product.getGoods_id(), position);
    }
}
