/*
 * Handles a title checkbox change by adding the title to selected or removing it. Unless
 * updatingChecks marks the change as coming from code, it then applies the same state to every
 * product in the category through toggleCategory.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.widget.CompoundButton;

import b2b.wine9.com.wineb2b.model.dao.CartProduct;

/**
 * 处理标题行中，复选框的选中事件
 */
class TitleCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CartAdapter.TitleHolder holder;
    final CartAdapter adapter;

    TitleCheckListener(CartAdapter.TitleHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CartProduct item = adapter.products.get(holder.getAdapterPosition());
        if (isChecked) {
            // The contains check keeps a title from being listed twice when it was already added
            // as its group filled.
            if (!adapter.selected.contains(item))
                adapter.selected.add(item);
        } else
            adapter.selected.remove(item);
        if (!adapter.updatingChecks)
            adapter.toggleCategory(isChecked, item);
    }
}
