/*
 * Passes a product checkbox change to setItemChecked, so that selected, the title counts and the
 * listener stay in step. Changes are ignored while userToggle is set, because toggleCategory is
 * then setting the checks itself.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.widget.CompoundButton;

import b2b.wine9.com.wineb2b.model.dao.CartProduct;

/**
 * 处理物品项中，复选框的点击事件
 */
class ProductCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CartAdapter.ProductHolder holder;
    final CartAdapter adapter;

    ProductCheckListener(CartAdapter.ProductHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the holder's current adapter position, which reflects earlier removals.
        CartProduct item = adapter.products.get(holder.getAdapterPosition());
        if (!adapter.userToggle)
            adapter.setItemChecked(isChecked, item);
    }
}
