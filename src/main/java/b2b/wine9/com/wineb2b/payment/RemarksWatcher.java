/*
 * Watches the remarks field of one PaymentAdapter remarks row and copies its whole text into the
 * adapter after every edit.
 */
package b2b.wine9.com.wineb2b.payment;

import android.text.Editable;
import android.text.TextWatcher;

/** 订单备注输入监听器 */
class RemarksWatcher implements TextWatcher {
    final PaymentAdapter.RemarksViewHolder holder;
    final PaymentAdapter adapter;

    RemarksWatcher(PaymentAdapter.RemarksViewHolder holder, PaymentAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * Empty; afterTextChanged stores the row's full text rather than the changed range.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 备注只保存在适配器中，提交订单时作为 postscript 发送
        adapter.setInvoiceRemark(holder.getRemarkText());
    }
}
