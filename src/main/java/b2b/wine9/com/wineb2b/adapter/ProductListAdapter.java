/*
 * Shows products in a pull-to-refresh list, either as home rows or, in collect mode, as favourites
 * rows with a swipe-delete button and an offline marker. Prices and the cart button appear only
 * when canViewPrice allows the stored user; otherwise a prompt explains why. A cart tap goes
 * through AddToCartClickListener to addToCart. Its callback toasts, posts an event and calls
 * playAddAnimation, whose listener removes the flying image and shakes the cart. A favourites
 * delete goes through CollectDeleteClickListener to removeFromCollect, whose callback drops the
 * product from the shared list and refreshes.
 */
package b2b.wine9.com.wineb2b.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.model.dao.CollectList;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.AnimationUtils2;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import retrofit.Call;

public class ProductListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Package-visible so the callbacks and listeners in this package can reach the activity and
     * the list.
     */
    Activity activity;
    List<Product> products;
    private String emptyPrompt;
    private PullToRefreshListView listView;
    /**
     * Chosen at construction and never changed, so recycled rows always come from the same layout.
     */
    private boolean collectMode = false;

    public ProductListAdapter(Activity activity, List<Product> products, PullToRefreshListView listView) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.products = products;
        this.listView = listView;
        init();
    }

    public ProductListAdapter(Activity activity, List<Product> products, PullToRefreshListView listView, boolean collectMode) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.products = products;
        this.listView = listView;
        this.collectMode = collectMode;
        init();
    }

    /**
     * Registers row taps for opening product details and seeds the prompt with the login text,
     * which canViewPrice later overwrites.
     */
    private void init() {
        listView.setOnItemClickListener(new ProductItemClickListener(this));
        emptyPrompt = activity.getString(R.string.prompt_login);
    }

    /**
     * Sends an add-to-cart request with the stored user id and the session id saved under
     * 'sessionid'. The tag and tap location are passed to the callback, which hands them to
     * playAddAnimation on success.
     */
    final void addToCart(int id, int num, String tag, int[] location) {
        SharedPreferences settings = activity.getSharedPreferences("dss_appinfo", Context.MODE_PRIVATE);
        String sessionToken = settings.getString("sessionid", "test");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "cart");
        params.put("action", "addcart");
        params.put("uid", UserStorage.getUserId());
        params.put("gid", id);
        params.put("num", num);
        params.put("sessionId", sessionToken);
        Call<Result> call = ApiLoader.newAPI().addCart(params);
        call.enqueue(new AddToCartCallback(this, tag, location));
    }

    /**
     * Flies a cart icon from the tapped location to the bottom fragment's cart badge. The listener
     * removes the icon's overlay and shakes the cart when the animation ends. Call it only with a
     * MainActivity, as the cast requires.
     */
    void playAddAnimation(String tag, int[] location) {
        int mCartLocation[] = new int[2];
        ((MainActivity)activity).getBottomFragment().getBadgeLocation(mCartLocation);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.mipmap.btn_buy_normal);
        Animation anim = AnimationUtils2.playFlyAnimation(activity, imageView, location, mCartLocation);
        anim.setAnimationListener(new CartAnimationListener(this, imageView));
    }

    /**
     * Replaces the list reference only, so call notifyDataSetChanged afterwards to redraw.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are goods ids, which ProductItemClickListener uses to open the detail screen.
        return products.get(position).getGoods_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only the favourites layout has the swipe-delete container, so swipeDeleteLayout
            // stays null in home mode.
            if (collectMode) {
                convertView = inflater.inflate(R.layout.item_collect_product, null);
                holder.swipeDeleteLayout = (LinearLayout)convertView.findViewById(R.id.lay_swipe_delete);
            } else {
                convertView = inflater.inflate(R.layout.item_home_product, null);
            }

            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title); // product_name
            holder.description = (TextView) convertView.findViewById(R.id.description); // product_description
            holder.promptLayout = (RelativeLayout)convertView.findViewById(R.id.lay_prompt);
            holder.priceLayout = (RelativeLayout)convertView.findViewById(R.id.lay_price);
            holder.priceMoreLayout = ((RelativeLayout)convertView.findViewById(R.id.lay_price_more));
            holder.promptText = (TextView)convertView.findViewById(R.id.prompt);
            holder.cartButton = (ImageView) convertView.findViewById(R.id.cart_btn);
            holder.price1Text = (TextView)convertView.findViewById(R.id.price1);
            holder.start1Text = (TextView)convertView.findViewById(R.id.start1);
            holder.price2Text = (TextView)convertView.findViewById(R.id.price2);
            holder.start2Text = (TextView)convertView.findViewById(R.id.start2);
            holder.offlineText = (TextView)convertView.findViewById(R.id.txt_item_collect_offline);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Product product = products.get(position);
        final String imageUrl = product.getDefault_image();
        holder.title.setText(product.getGoods_name());
        holder.description.setText(product.getWine_simple_desc());

        ImageLoaderHolder.getImageLoader().displayImage(imageUrl, holder.image, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener());

        // canViewPrice must run before promptText is set, because it is what updates emptyPrompt
        // for this user.
        if (this.canViewPrice(UserStorage.loadUser())) {
            holder.promptLayout.setVisibility(View.INVISIBLE);
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.price1Text.setText(activity.getString(
                    R.string.product_list_price3,
                    product.getCurrencysymbol(),
                    product.getFinal_price(),
                    product.getWine_sell_unit()));
            holder.start1Text.setText(activity.getString(
                    R.string.product_list_price4,
                    product.getWine_need_sellnum(),
                    product.getWine_sell_unit()));

            // A positive spec number shows a second price per spec; zero or less hides it and
            // avoids dividing by zero.
            if (product.getWine_spec_number() > 0) {
                holder.priceMoreLayout.setVisibility(View.VISIBLE);
                // Example: a final price of 120 with a spec number of 6 shows 20.00 per spec.
                double price = product.getFinal_price() / product.getWine_spec_number();
                holder.price2Text.setText(activity.getString(
                        R.string.product_list_price3,
                        product.getCurrencysymbol(),
                        String.format("%.2f", price),
                        product.getWine_spec()));
                holder.start2Text.setText(activity.getString(
                        R.string.product_list_price3,
                        product.getWine_spec_number(),
                        product.getWine_spec(),
                        product.getWine_sell_unit()));
            } else {
                holder.priceMoreLayout.setVisibility(View.GONE);
            }

            // Both flags are reset on every bind because a recycled row may have been disabled for
            // a user who could not see prices.
            holder.cartButton.setClickable(true);
            holder.cartButton.setEnabled(true);
            holder.cartButton.setOnClickListener(new AddToCartClickListener(this, product, imageUrl));
        } else {
            holder.promptLayout.setVisibility(View.VISIBLE);
            holder.promptText.setText(emptyPrompt);
            holder.priceLayout.setVisibility(View.INVISIBLE);
            holder.cartButton.setClickable(false);
            holder.cartButton.setEnabled(false);
        }

        // The listener is rebuilt on each bind so a recycled row deletes its current product, not
        // the one it showed before.
        if (collectMode) {
            holder.swipeDeleteLayout.setOnClickListener(new CollectDeleteClickListener(this, product, position));
            // The offline marker shows unless the product is both shown and on sale, with each
            // flag equal to 1.
            if (product.getIf_show() == 1 && product.getWine_is_sale() == 1) {
                holder.offlineText.setVisibility(View.GONE);
            } else {
                holder.offlineText.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    /**
     * Returns true for level 2, or for level 1 with verify status 2. As a side effect it sets
     * emptyPrompt: a certification prompt for other positive levels, a shop-type prompt for level
     * 0 or below, and the login prompt when there is no user.
     */
    public boolean canViewPrice(User user) {
        boolean canViewPrice = false;
        if (user != null) {
            if (user.getWine_user_level() > 0) {
                // level 2, or level 1 with verify status 2, may see prices
                if (user.getWine_user_level() == 2 ||
                        (user.getWine_user_level() == 1 && user.getWine_user_verify_status() == 2)) {
                    canViewPrice = true;
                } else {
                    this.emptyPrompt = "资质认证后查看价格";
                }
            } else {
                this.emptyPrompt = "未选择店铺类型";
            }
        } else {
            this.emptyPrompt = activity.getString(R.string.prompt_login);
        }
        return canViewPrice;
    }

    /**
     * Removes the goods from favourites; the product at position is kept so its row can be removed
     * once the server confirms.
     */
    void removeFromCollect(int id, int position) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "member");
        params.put("action", "dropcollectgoods");
        // Uses the id from the loaded user, not UserStorage.getUserId as addToCart does.
        params.put("uid", UserStorage.loadUser().getUser_id());
        params.put("gid", id);
        // The request goes through getCollectionList, and its reply is parsed as a Result of
        // CollectList.
        Call<Result<CollectList>> call = ApiLoader.newAPI().getCollectionList(params);
        call.enqueue(new CollectDeleteCallback(this, products.get(position)));
    }

    /**
     * Caches each row's child views; swipeDeleteLayout and offlineText are used only in collect
     * mode.
     */
    static final class ViewHolder {
        ImageView image;
        TextView title, description;
        RelativeLayout promptLayout, priceLayout, priceMoreLayout;
        ImageView cartButton;
        TextView promptText, price1Text, start1Text, price2Text, start2Text;
        LinearLayout swipeDeleteLayout;
        TextView offlineText;
    }
}
