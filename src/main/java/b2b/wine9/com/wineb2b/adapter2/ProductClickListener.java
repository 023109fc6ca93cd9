/*
 * Card click handler for ProductAdapter that opens the product detail screen for the goods id of
 * the row now at the holder's position, passing the adapter's activity id.
 */
package b2b.wine9.com.wineb2b.adapter2;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.PromotionList;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;

class ProductClickListener implements View.OnClickListener {
    final ProductAdapter.ProductViewHolder holder;
    final ProductAdapter adapter;

    ProductClickListener(ProductAdapter.ProductViewHolder viewHolder, ProductAdapter productAdapter) {
        holder = viewHolder;
        adapter = productAdapter;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time, not captured at bind, so the lookup follows rows
        // that have moved.
        PromotionList product = adapter.products.get(holder.getAdapterPosition());
        ProductDetailActivity.start(adapter.activity, product.getGoods_id(), adapter.activityId);
    }
}
