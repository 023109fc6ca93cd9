/*
 * Handles the Done action in a product's quantity field. It parses the typed count, or falls back
 * to the stored quantity. A count below the minimum order quantity is reset in the view without
 * any request; otherwise it goes to requestModifyCart, and the listener is asked to refresh the
 * totals.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.model.dao.CartProduct;

/**
 * 处理物品项中，数字编辑框的事件
 */
class QuantityEditorListener implements TextView.OnEditorActionListener {

    final CartAdapter.ProductHolder holder;
    final CartAdapter adapter;

    QuantityEditorListener(CartAdapter.ProductHolder holder, CartAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Focus is cleared so the field stops editing once the value is submitted.
            holder.quantityEdit.clearFocus();
            CartProduct item = adapter.products.get(holder.getAdapterPosition());
            int uid = item.getUser_id();
            int gid = item.getGoods_id();
            String input = v.getText().toString().trim();
            int count = 0;
            // Empty input, input that is not all digits or too long for an int falls back to the
            // stored quantity. The pattern rejects signs, so negative numbers cannot be entered.
            if (!TextUtils.isEmpty(input) && input.matches("^[0-9]{1,9}$")) {//验证输入
                count = Integer.parseInt(input);
            } else
                count = item.getQuantity();
            int qty = 0;//更新的数量
            // With a minimum of 6, input "3" resets the field to 6 and shows a toast, and no
            // request is sent. Input "12" sends 12.
            if (count < item.getWine_need_sellnum()) {
                qty = item.getWine_need_sellnum();
                //数量恢复至起订量
                holder.quantityEdit.setText(qty + "");
                ToastUtil.show("不能少于起订量");
                handled = true;
            } else {
                adapter.requestModifyCart(holder.getAdapterPosition(), uid, gid, count, holder.quantityEdit);
                if (adapter.listener != null) {
                    // Runs straight after the request is queued, before the server replies.
                    adapter.listener.onRefresh();//更新合计信息
                }
                handled = true;
            }
        }
        // Only the Done action is consumed. Other actions return false and keep their default
        // handling.
        return handled;
    }
}
