/*
 * Watches the invoice content field of one PaymentAdapter invoice row and copies its full text
 * into the adapter after every edit.
 */
package b2b.wine9.com.wineb2b.payment;

import android.text.Editable;
import android.text.TextWatcher;

/** 发票内容输入监听器 */
class InvoiceContentWatcher implements TextWatcher {
    final PaymentAdapter.InvoiceViewHolder holder;
    final PaymentAdapter adapter;

    InvoiceContentWatcher(PaymentAdapter.InvoiceViewHolder holder, PaymentAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * Only afterTextChanged does anything; these two are empty because TextWatcher requires them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 输入即保存到适配器，提交订单时读取
        adapter.setInvoiceContent(holder.getContentText());
    }
}
