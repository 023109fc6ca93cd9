/*
 * Lists fee entries as name and price rows inside a fee summary row of PaymentAdapter. Each price
 * is formatted by CommonUtil.formatDecimal and left-padded with two spaces per missing character
 * up to padWidth. The price unit string then goes before the number, so shorter amounts are pushed
 * right.
 */
package b2b.wine9.com.wineb2b.payment;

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

public class PaymentReckonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ReckonItem> items;
    /**
     * Target character count for the formatted price; PaymentAdapter supplies
     * PaymentInfo.priceLength here.
     */
    private final int padWidth;

    public PaymentReckonAdapter(Context context, List<ReckonItem> items, int padWidth) {
        this.context = context;
        this.items = items;
        this.padWidth = padWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false applies the parent's layout params without adding
        // the view, since RecyclerView attaches it later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_payment_reckon, parent, false);
        return new PaymentReckonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReckonItem reckonItem = items.get(position);
        PaymentReckonViewHolder viewHolder = (PaymentReckonViewHolder) holder;
        viewHolder.nameText.setText(reckonItem.getName());
        StringBuilder builder = new StringBuilder();
        String priceValue = CommonUtil.formatDecimal(reckonItem.getPrice());
        int length = priceValue.length();
        // Example: with padWidth 7, a formatted 12.50 has 5 characters, so 2 pairs of spaces are
        // added; a value at or above padWidth gets no padding.
        if (length < padWidth) {
            for (int i = 0; i < padWidth - length; i++) {
                builder.append("  ");
            }
        }
        builder.append(context.getResources().getString(R.string.price_unit_symbol)).append(priceValue);
        viewHolder.priceText.setText(builder.toString());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class PaymentReckonViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView priceText;

        public PaymentReckonViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_item_reckon_name);
            priceText = (TextView) itemView.findViewById(R.id.txt_item_reckon_price);
        }
    }
}
