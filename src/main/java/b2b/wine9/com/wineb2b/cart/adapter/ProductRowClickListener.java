/*
 * Handles a tap on the area around a product checkbox by flipping the box. The state change then
 * reaches ProductCheckListener as if the box itself were tapped.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.view.View;

/**
 * 处理物品项中，复选框所在区域的点击事件
 */
class ProductRowClickListener implements View.OnClickListener {

    final CartAdapter.ProductHolder holder;
    final CartAdapter adapter;

    ProductRowClickListener(CartAdapter.ProductHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
    }
}
