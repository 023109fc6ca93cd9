/*
 * Lists the products of an order, one row each with image, name, price with currency symbol and
 * quantity. Rows are reused through a holder kept as the view's tag, and a null product list
 * counts as empty.
 */
package b2b.wine9.com.wineb2b.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.model.dao.Product;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Product> products;
    /**
     * Holds only the holder of the row being bound; each row's own holder lives in its tag.
     */
    private ProductViewHolder holder;

    public ProductAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for one.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products == null ? null : products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay with products when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = inflater.inflate(R.layout.item_order_detail, null);
            holder.image = (ImageView) convertView.findViewById(R.id.orderinfo_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.order_info_item_name);
            holder.price = (TextView) convertView.findViewById(R.id.order_info_item_price);
            holder.number = (TextView) convertView.findViewById(R.id.order_info_item_number);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }
        Product product = products.get(position);
        // The image loader fills the reused ImageView from the product's image address.
        ImageLoaderHolder.getImageLoader().displayImage(product.getGoods_image(), holder.image);
        holder.name.setText(product.getGoods_name());
        // Symbol and price are joined with no separator, so the symbol sits directly before the
        // number.
        StringBuffer buffer=new StringBuffer().append(product.getCurrencysymbol()).append(product.getPrice());
        holder.price.setText(buffer.toString());
        // The quantity follows the localized number label directly.
        StringBuffer numberBuffer=new StringBuffer().append(context.getString(R.string.number)).append(product.getQuantity());
        holder.number.setText(numberBuffer.toString());
        return convertView;
    }

    private class ProductViewHolder {

        ImageView image;
        TextView name;
        TextView price;
        TextView number;

    }
}
