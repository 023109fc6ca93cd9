/*
 * Shows fee entries in a RecyclerView as rows of name and formatted price, one row per ReckonItem
 * in the given list. Unlike PaymentReckonAdapter, the price text is just the
 * CommonUtil.formatDecimal output, with no padding and no unit symbol.
 */
package b2b.wine9.com.wineb2b.reckon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.ReckonItem;
import b2b.wine9.com.wineb2b.util.CommonUtil;

import java.util.List;

public class ReckonItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The adapter keeps a reference to the caller's list, so changes to it appear only after a
     * notify call.
     */
    private List<ReckonItem> items;

    public ReckonItemAdapter(Context context, List<ReckonItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout attributes of the item's root view, so the
        // layout manager supplies default LayoutParams instead.
        View view = LayoutInflater.from(context).inflate(R.layout.item_activity_reckon, null);
        return new ReckonItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReckonItem reckonItem = items.get(position);
        ReckonItemViewHolder viewHolder = (ReckonItemViewHolder) holder;
        viewHolder.nameText.setText(reckonItem.getName());
        viewHolder.priceText.setText(CommonUtil.formatDecimal(reckonItem.getPrice()));
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return items.size();
    }

    private class ReckonItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView priceText;

        public ReckonItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_item_reckon_name);
            priceText = (TextView) itemView.findViewById(R.id.txt_item_reckon_price);
        }
    }
}
