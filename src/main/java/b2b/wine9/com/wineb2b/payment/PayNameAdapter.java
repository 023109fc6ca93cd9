/*
 * Shows payment method names in a list, one string per row, using Android's built-in single-text
 * row layout.
 */
package b2b.wine9.com.wineb2b.payment;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** 支付方式名称列表适配器 */
class PayNameAdapter extends ArrayAdapter<String> {

    PayNameAdapter(Context context, List<String> payNames) {
        super(context, android.R.layout.simple_list_item_1, payNames);
    }
}
