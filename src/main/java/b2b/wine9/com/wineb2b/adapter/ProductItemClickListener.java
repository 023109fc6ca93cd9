/*
 * Opens the product detail screen for a tapped row, using the row id, which
 * ProductListAdapter.getItemId sets to the goods id.
 */
package b2b.wine9.com.wineb2b.adapter;

import android.view.View;
import android.widget.AdapterView;

import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;

class ProductItemClickListener implements AdapterView.OnItemClickListener {

    final ProductListAdapter adapter;

    ProductItemClickListener(ProductListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductDetailActivity.start(adapter.activity, (int)id);
    }
}
