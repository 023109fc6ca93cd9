/*
 * Shows or hides the invoice details panel of an invoice row on each tap of the open button; GONE
 * takes the panel out of layout, so the row shrinks.
 */
package b2b.wine9.com.wineb2b.payment;

import android.view.View;

/** 发票切换按钮点击事件监听器 */
class InvoiceToggleListener implements View.OnClickListener {
    final PaymentAdapter.InvoiceViewHolder holder;
    final PaymentAdapter adapter;

    InvoiceToggleListener(PaymentAdapter.InvoiceViewHolder holder, PaymentAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        holder.openContent.setVisibility(holder.openContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

}
