/*
 * Starts an add-to-cart request for one unit of the row's product when its cart button is tapped.
 */
package b2b.wine9.com.wineb2b.adapter;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.Product;

class AddToCartClickListener implements View.OnClickListener {

    final ProductListAdapter adapter;
    final Product product;
    final String imageUrl;

    AddToCartClickListener(ProductListAdapter adapter, Product product, String imageUrl) {
        this.adapter = adapter;
        this.product = product;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        // get location-x and location-y
        int location[] = new int[2];
        // The button's position in the window becomes the start point of the fly-to-cart
        // animation.
        v.getLocationInWindow(location);
        adapter.addToCart(product.getGoods_id(), 1, imageUrl, location);
    }
}
