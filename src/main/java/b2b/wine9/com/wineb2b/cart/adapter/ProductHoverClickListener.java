/*
 * Handles a tap on a product's main area. In edit mode it flips the checkbox, which then goes
 * through ProductCheckListener. Otherwise it opens the product detail screen with the goods id and
 * activity id.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.CartProduct;

/**
 * 处理物品项中，商品区域的点击事件(编辑模式下切换选中，否则打开详情)
 */
class ProductHoverClickListener implements View.OnClickListener {

    final CartAdapter.ProductHolder holder;
    final CartAdapter adapter;

    ProductHoverClickListener(CartAdapter.ProductHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter.editMode) {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        } else {
            CartProduct item = adapter.products.get(holder.getAdapterPosition());
            adapter.openProductDetail(item.getGoods_id(), item.getActivity_id());
        }
    }
}
