/*
 * Handles a pick in the payment-method popup. It closes the popup, stores the chosen name and its
 * code from PaymentMethodMap on the adapter, shows the name in the row's TextView and notifies the
 * host. A name with no code in the map is replaced by the fixed Alipay choice, and a dialog tells
 * the user.
 */
package b2b.wine9.com.wineb2b.payment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.util.PaymentMethodMap;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/** 选择支付方式列表项点击事件监听器 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final PaymentAdapter adapter;
    final List<String> payNames;
    final TextView nameView;

    PopupItemClickListener(PaymentAdapter adapter, List<String> payNames, TextView nameView) {
        this.adapter = adapter;
        this.payNames = payNames;
        this.nameView = nameView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.popupWindow.dismiss();
        adapter.popupWindow.setFocusable(false);
        // The position indexes payNames, the filtered list the popup was built from, not the
        // adapter's payLists.
        adapter.selectedName = payNames.get(position);
        adapter.selectedCode = PaymentMethodMap.getCodeMap().get(adapter.selectedName);

        // 由于目前只支持支付宝支付，如果选了其他，强制恢复到支付宝支付，并提示用户
        if (adapter.selectedCode == null) {
            adapter.selectedCode = "alipay";
            adapter.selectedName = "支付宝";
            new MaterialDialog.Builder(adapter.context)
                    .content("抱歉，暂时只能使用支付宝")
                    .positiveText("知道了").positiveColorRes(R.color.red).show();
        }

        // Runs after the fallback so the row shows the name that was actually kept.
        nameView.setText(adapter.selectedName);

        if (adapter.listener != null) {
            adapter.listener.onPaymentSelected(adapter.selectedCode, adapter.selectedName);
        }
    }
}
