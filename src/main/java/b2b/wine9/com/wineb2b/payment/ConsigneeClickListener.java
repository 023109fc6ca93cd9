/*
 * Forwards taps on the consignee address area to the adapter's PaymentListener, if one is
 * registered, so the host screen can react to address selection.
 */
package b2b.wine9.com.wineb2b.payment;

import android.view.View;

/**
 * 收件人地址点击事件监听器
 */
class ConsigneeClickListener implements View.OnClickListener {
    final PaymentAdapter.ConsigneeViewHolder holder;
    final PaymentAdapter adapter;

    ConsigneeClickListener(PaymentAdapter.ConsigneeViewHolder holder, PaymentAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onConsigneeClick();
        }
    }
}
