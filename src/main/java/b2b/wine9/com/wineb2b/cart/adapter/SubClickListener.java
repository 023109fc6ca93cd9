/*
 * Handles a tap on a product row's minus button by asking the server for one less than the stored
 * quantity, but never less than the minimum order quantity. The model and view change only once
 * ModifyCallback gets a successful reply.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.view.View;

import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.model.dao.CartProduct;

/**
 * 处理物品项中，减少按钮的事件
 */
class SubClickListener implements View.OnClickListener {

    final CartAdapter.ProductHolder holder;
    final CartAdapter adapter;

    SubClickListener(CartAdapter.ProductHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CartProduct item = adapter.products.get(holder.getAdapterPosition());
        int uid = item.getUser_id();
        int gid = item.getGoods_id();

        int count = item.getQuantity() - 1;//即将减少的数量

        // The toast warns the user, but a request is still sent with the clamped value. A quantity
        // of 6 with a minimum of 6 gives count 5, so the toast shows and 6 is sent again.
        if (count < item.getWine_need_sellnum()) {
            ToastUtil.show("不能少于起订量");
        }
        int qty = Math.max(item.getWine_need_sellnum(), count);//更新的数量

        adapter.requestModifyCart(holder.getAdapterPosition(), uid, gid, qty, holder.quantityEdit);
    }
}
