/*
 * Shows delivery-time strings in a list, one per row, using Android's built-in single-text row
 * layout.
 */
package b2b.wine9.com.wineb2b.adapter.payment;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 收货时间列表适配器
 */
public class TimeListAdapter extends ArrayAdapter<String> {

    public TimeListAdapter(Context context, List<String> times) {
        super(context, android.R.layout.simple_list_item_1, times);
    }
}
