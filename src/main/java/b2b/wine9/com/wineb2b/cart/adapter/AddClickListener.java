/*
 * Handles a tap on a product row's plus button by asking the server to set that row's quantity to
 * one more than its stored value. The model and the shown number change only once ModifyCallback
 * gets a successful reply.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.CartProduct;

/**
 * 处理物品项中，增加按钮的事件
 */
class AddClickListener implements View.OnClickListener {

    final CartAdapter.ProductHolder holder;
    final CartAdapter adapter;

    AddClickListener(CartAdapter.ProductHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The row is read at the holder's current adapter position, so rows shifted by earlier
        // deletes still resolve to the right product.
        CartProduct item = adapter.products.get(holder.getAdapterPosition());
        int uid = item.getUser_id();
        int gid = item.getGoods_id();
        int count = item.getQuantity() + 1;
        adapter.requestModifyCart(holder.getAdapterPosition(), uid, gid, count, holder.quantityEdit);
    }
}
