/*
 * Opens the payment-method popup below the tapped row; showPayNamePopup must run first because it
 * creates the popupWindow that is shown next.
 */
package b2b.wine9.com.wineb2b.payment;

import android.view.View;

/**
 * 支付方式事件监听器
 */
class PaymentInfoClickListener implements View.OnClickListener {
    final PaymentAdapter.PaymentInfoViewHolder holder;
    final PaymentAdapter adapter;

    PaymentInfoClickListener(PaymentAdapter.PaymentInfoViewHolder holder, PaymentAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.showPayNamePopup(holder.infoText);
        adapter.popupWindow.showAsDropDown(v);
    }
}
