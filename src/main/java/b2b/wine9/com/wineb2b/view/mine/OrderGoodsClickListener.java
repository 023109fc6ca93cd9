/*
 * Opens the product page for a tapped goods row. The row position is used directly as an index
 * into the current order's goods list, so the rows and getOrder_goods() must line up one to one.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.view.View;
import android.widget.AdapterView;

import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;

class OrderGoodsClickListener implements AdapterView.OnItemClickListener {
    final OrderDetailActivity activity;

    OrderGoodsClickListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ProductDetailActivity.start(activity, activity.order.getOrder_goods().get(position).getGoods_id());
    }
}
