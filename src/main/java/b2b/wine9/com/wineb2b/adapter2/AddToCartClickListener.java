/*
 * Cart-button handler set while binding a priced product row; it keeps that row's product and has
 * ProductAdapter.addToCart send the product's goods id, with a quantity of one.
 */
package b2b.wine9.com.wineb2b.adapter2;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.PromotionList;

class AddToCartClickListener implements View.OnClickListener {
    final ProductAdapter adapter;
    final PromotionList product;

    AddToCartClickListener(ProductAdapter productAdapter, PromotionList promotionList) {
        adapter = productAdapter;
        product = promotionList;
    }

    @Override
    public void onClick(View view) {
        adapter.addToCart(product.getGoods_id());
    }
}
