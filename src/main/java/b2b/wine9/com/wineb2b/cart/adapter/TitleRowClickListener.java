/*
 * Handles a tap on the area around a title checkbox by flipping the box. TitleCheckListener then
 * handles the change as if the box itself were tapped.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.view.View;

/**
 * 处理标题行中，键的点击事件
 */
class TitleRowClickListener implements View.OnClickListener {

    final CartAdapter.TitleHolder holder;
    final CartAdapter adapter;

    TitleRowClickListener(CartAdapter.TitleHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
    }
}
