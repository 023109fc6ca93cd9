/*
 * Binds promotion products to product cards and makes prices and the cart button depend on the
 * logged-in user. Each bind calls canSeePrice, which also stores in the hint field the message
 * shown when prices are hidden. Rows with visible prices show the unit price, the minimum order
 * and, for products with a spec number, a per-spec price, and get an AddToCartClickListener.
 * addToCart posts the cart request, tagged with the activity id given at construction, and
 * AddToCartCallback handles the reply; a tap on the card opens product details through
 * ProductClickListener.
 */
package b2b.wine9.com.wineb2b.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.model.dao.PromotionList;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-visible, like products and activityId, so the click listeners can start screens and
     * look up rows.
     */
    Activity activity;
    List<PromotionList> products;
    final int activityId;
    private final DisplayImageOptions displayOptions;
    /**
     * Written by canSeePrice on each failing check and read right after in onBindViewHolder; it is
     * not reset when the check passes.
     */
    private String hint;

    public ProductAdapter(Activity activity, List<PromotionList> products, int activityId) {
        this.activity = activity;
        this.products = products;
        this.activityId = activityId;
        // Loading placeholder for loading, empty URL and failure, stretched to the view, cached in
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loading)
                .showImageForEmptyUri(R.mipmap.loading)
                .showImageOnFail(R.mipmap.loading)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(activity, R.layout.item_home_product, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PromotionList product = products.get(position);
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        ImageLoaderHolder.getImageLoader().displayImage(product.getDefault_image(), viewHolder.image);
        viewHolder.title.setText(product.getGoods_name());
        viewHolder.description.setText(product.getWine_simple_desc());
        // canSeePrice has to run before promptText is set, since it fills hint for this row.
        if (canSeePrice(UserStorage.loadUser())) {
            // INVISIBLE keeps the prompt's space in the layout, unlike GONE.
            viewHolder.promptLayout.setVisibility(View.INVISIBLE);
            viewHolder.priceLayout.setVisibility(View.VISIBLE);
            viewHolder.price1Text.setText(activity.getString(R.string.product_list_price3,
                    product.getCurrencysymbol(), product.getFinal_price(), product.getWine_sell_unit()));
            viewHolder.start1Text.setText(activity.getString(R.string.product_list_price4,
                    product.getWine_need_sellnum(), product.getWine_sell_unit()));
            // Only a positive spec number shows the second price row, which also keeps the
            // division below from using zero or a negative divisor.
            if (product.getWine_spec_number() > 0) {
                viewHolder.morePriceLayout.setVisibility(View.VISIBLE);
                // The per-spec price is the final price divided by the spec number, shown to two
                // decimals; for example 120 over 6 gives "20.00".
                String singlePrice = String.format("%.2f", product.getFinal_price() / product.getWine_spec_number());
                viewHolder.price2Text.setText(activity.getString(R.string.product_list_price3,
                        product.getCurrencysymbol(), singlePrice, product.getWine_spec()));
                viewHolder.start2Text.setText(activity.getString(R.string.product_list_price3,
                        product.getWine_spec_number(), product.getWine_spec(), product.getWine_sell_unit()));
            } else {
                viewHolder.morePriceLayout.setVisibility(View.GONE);
            }
            // Re-enabled here because a recycled holder may have been disabled by an earlier bind
            // that had no price.
            viewHolder.cartButton.setClickable(true);
            viewHolder.cartButton.setEnabled(true);
            // A new listener on each bind ties the button to this row's product.
            viewHolder.cartButton.setOnClickListener(new AddToCartClickListener(this, product));
        } else {
            viewHolder.promptLayout.setVisibility(View.VISIBLE);
            viewHolder.promptText.setText(hint);
            viewHolder.priceLayout.setVisibility(View.INVISIBLE);
            // Disabled so a listener left over from an earlier priced bind cannot fire.
            viewHolder.cartButton.setClickable(false);
            viewHolder.cartButton.setEnabled(false);
        }
    }

    /**
     * Sends one unit of the given goods id to the cart, with the user id, the stored session id
     * and this adapter's activity id; the request is enqueued and runs asynchronously.
     */
    final void addToCart(int productId) {
        SharedPreferences preferences = activity.getSharedPreferences("dss_appinfo", Context.MODE_PRIVATE);
        // Falls back to "test" when no session id has been saved.
        String phpSessionId = preferences.getString("sessionid", "test");
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "cart");
        params.put("action", "addcart");
        params.put("uid", UserStorage.getUserId());
        params.put("gid", productId);
        params.put("num", 1);
        params.put("sessionId", phpSessionId);
        params.put("activity_id", activityId);
        ApiLoader.newAPI().addCart(params).enqueue(new AddToCartCallback(this));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView title;
        private final TextView description;
        private final RelativeLayout promptLayout;
        private final RelativeLayout priceLayout;
        private final RelativeLayout morePriceLayout;
        private final ImageView cartButton;
        private final TextView promptText;
        private final TextView price1Text;
        private final TextView start1Text;
        private final TextView price2Text;
        private final TextView start2Text;
        private final TextView offlineText;

        public ProductViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            promptLayout = (RelativeLayout) view.findViewById(R.id.lay_prompt);
            priceLayout = (RelativeLayout) view.findViewById(R.id.lay_price);
            morePriceLayout = (RelativeLayout) view.findViewById(R.id.lay_price_more);
            cartButton = (ImageView) view.findViewById(R.id.cart_btn);
            promptText = (TextView) view.findViewById(R.id.prompt);
            price1Text = (TextView) view.findViewById(R.id.price1);
            price2Text = (TextView) view.findViewById(R.id.price2);
            start1Text = (TextView) view.findViewById(R.id.start1);
            start2Text = (TextView) view.findViewById(R.id.start2);
            offlineText = (TextView) view.findViewById(R.id.txt_item_collect_offline);
            // A click on the whole card opens details for the row at the holder's current
            // position.
            view.setOnClickListener(new ProductClickListener(this, ProductAdapter.this));
        }
    }

    /**
     * Decides whether prices are shown for the user and, when they are not, sets hint to the
     * reason. The checks run in order: no user, then a level of zero or less, then a level that is
     * neither 2 nor 1 with verify status 2. For example, level 1 with verify status 1 fails the
     * third check, and level 2 passes whatever its status.
     */
    public boolean canSeePrice(User user) {
        // 1.未登录
        if (user == null) {
            hint = activity.getString(R.string.prompt_login);
            return false;
        }
        // 2.选择类型
        if (user.getWine_user_level() <= 0) {
            hint = "未选择店铺类型";
            return false;
        }
        // 3.未通过
        if (!(user.getWine_user_level() == 2
                || (user.getWine_user_level() == 1 && user.getWine_user_verify_status() == 2))) {
            hint = "资质认证后查看价格";
            return false;
        }
        // 4.直接显示
        return true;
    }
}
