/*
 * Handles a tap on a product row's delete button by passing the row's current adapter position to
 * deleteItem, which removes the row locally and asks the server to drop it.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.view.View;

/**
 * 处理删除事件
 */
class DeleteClickListener implements View.OnClickListener {

    final CartAdapter.ProductHolder holder;
    final CartAdapter adapter;

    DeleteClickListener(CartAdapter.ProductHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.deleteItem(holder.getAdapterPosition());
    }
}
