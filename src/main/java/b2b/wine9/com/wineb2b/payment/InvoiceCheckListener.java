/*
 * Copies the label text of whichever invoice-type radio button becomes checked into the adapter's
 * invoiceType, which the host then reads through getInvoiceType.
 */
package b2b.wine9.com.wineb2b.payment;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/** 发票选择监听器 */
class InvoiceCheckListener implements RadioGroup.OnCheckedChangeListener {
    final PaymentAdapter.InvoiceViewHolder holder;
    final PaymentAdapter adapter;

    InvoiceCheckListener(PaymentAdapter.InvoiceViewHolder holder, PaymentAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton button = (RadioButton) group.findViewById(checkedId);
        adapter.setInvoiceType(button.getText().toString());
    }
}
