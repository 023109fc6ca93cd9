/*
 * Adapter over one flat list of cart rows, where each row's type field picks a title (0), product
 * (1) or total (2) view, and a title and its products share a category value. The package-level
 * listener classes read the shared products and selected lists and the updatingChecks, userToggle
 * and editMode flags, then call back into setItemChecked, toggleCategory, deleteItem or
 * requestModifyCart. Selection changes keep each title's checkedCount in step and report to the
 * CartListener. Deletes change the list locally first and then send the server request, while
 * quantity changes touch the model only once the server reply succeeds.
 */
package b2b.wine9.com.wineb2b.cart.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.cart.listener.CartListener;
import b2b.wine9.com.wineb2b.model.dao.CartProduct;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Response;
import retrofit.Retrofit;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All rows of the three types in display order. Indexes here are adapter positions, so each
     * removal is followed by a notify call for the same index.
     */
    List<CartProduct> products;
    /**
     * Checked rows: product rows plus title rows whose groups are full, so it can hold more
     * entries than there are products. deleteSelected and collectSelected skip the title entries.
     */
    List<CartProduct> selected;
    CartListener listener;
    /**
     * Set while code, not the user, changes title checkboxes, so TitleCheckListener skips
     * toggleCategory and toggleCategory treats the change as a non-user one.
     */
    boolean updatingChecks;
    /**
     * True only inside toggleCategory when a user's title click started it. ProductCheckListener
     * then ignores checkbox callbacks, and setItemChecked leaves the title's own selected entry
     * alone because TitleCheckListener already set it.
     */
    boolean userToggle;
    /**
     * Read by ProductHoverClickListener: in edit mode a tap on the product area toggles the check
     * instead of opening details.
     */
    boolean editMode;
    private Context context;

    public CartAdapter(Context context, List<CartProduct> lists) {
        this.products = lists;
        selected = new ArrayList<>();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0, 1 or 2.
        RecyclerView.ViewHolder holder = null;
        final View view;
        switch (viewType) {
            //标题
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.item_fragment_cartlist_title, parent, false);
                holder = new TitleHolder(view);
                break;
            //物品
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_fragment_cartlist_product, parent, false);
                holder = new ProductHolder(view);
                break;
            //金额总计
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_fragment_cartlist_amount, parent, false);
                holder = new AmountHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type comes from the row itself, so each cast below matches the holder built in
        // onCreateViewHolder.
        final int type = getItemViewType(position);
        if (type == 1) {
            ProductHolder viewHolder = (ProductHolder) holder;
            CartProduct product = products.get(position);
            //图片
            ImageLoaderHolder.getImageLoader().displayImage(product.getGoods_image(), viewHolder.image);
            //名称
            viewHolder.nameView.setText(product.getGoods_name());
            //描述
            viewHolder.abstractView.setVisibility(View.GONE);
            //价格
            String price = "" + product.getPrice();
            viewHolder.priceView.setText(context.getString(R.string.product_list_price3,
                    product.getCurrencysymbol(), price, product.getWine_sell_unit()));
            //数量
            String quantity = "" + Math.max(product.getWine_need_sellnum(), product.getQuantity());
            // The shown count is never below the minimum order quantity: a stored 2 with a minimum
            // of 6 displays 6, while the model keeps 2.
            viewHolder.quantityEdit.setText(quantity);
            //选择
            viewHolder.checkBox.setChecked(selected.contains(product));
            //是否下架
            if (product.getIf_show() == 1 && product.getWine_is_sale() == 1) {
                viewHolder.offlineLabel.setVisibility(View.GONE);
            } else {
                viewHolder.offlineLabel.setVisibility(View.VISIBLE);
            }
        } else if (type == 0) {
            TitleHolder titleHolder = (TitleHolder) holder;
            CartProduct product = products.get(position);
            //全球采购
            //国内现货
            if (product.getIsforward() == 1) {
                titleHolder.storeName.setText("全球采购");
            } else if (product.getIsforward() == 2) {
                titleHolder.storeName.setText("国内现货");
            } else
                //没有这个分类
                titleHolder.storeName.setText(product.getStore_name());
            // Wrapping setChecked in updatingChecks keeps TitleCheckListener from re-running
            // toggleCategory for a box that only mirrors existing state.
            updatingChecks = true;
            titleHolder.checkBox.setChecked(selected.contains(product));
            updatingChecks = false;
        } else if (type == 2) {
            AmountHolder amountHolder = (AmountHolder) holder;
            CartProduct product = products.get(position);
            // A total row carries the group sum in its price. "#.00" always prints two decimals,
            // so 12.5 gives "12.50" and 0.5 gives ".50".
            String fee = new DecimalFormat("#.00").format(product.getPrice());
            amountHolder.amountValue.setText(context.getString(R.string.rmb_money, fee));
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        return products.get(position).type;
    }

    /**
     * 打开商品详情，此方法是内部方法，在直接类中被持有者调用
     *
     * @param goodsId  商品的ID
     * @param actionId 活动的ID
     */
    final void openProductDetail(int goodsId, int actionId) {
        // The adapter's context must be an Activity, because the cast fails for any other Context.
        ProductDetailActivity.start((Activity) context, goodsId, actionId);
    }

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
    }

    /**
     * 收藏选中的商品
     */
    public void collectSelected() {
        if (selected == null || selected.size() == 0) {
            ToastUtil.show("请先勾选想收藏的商品");
        } else {
            // Goods ids of the selected product rows are joined into one comma list. Ids 3 and 7
            // give "3,7,", which is trimmed to "3,7" below. The user id comes from the first
            // product row met.
            StringBuilder builder = new StringBuilder();
            String uid = null;
            for (CartProduct product : selected) {
                if (product.type == 1) {
                    builder.append(product.getGoods_id()).append(",");
                    if (TextUtils.isEmpty(uid)) {
                        uid = product.getUser_id() + "";
                    }
                }
            }
            // A selection left with title rows only has nothing to collect.
            if (builder.length() == 0) {
                ToastUtil.show("请先勾选想收藏的商品");
                return;
            }
            builder.deleteCharAt(builder.length() - 1);
            requestCollect(builder.toString(), uid);
        }
    }

    /**
     * 删除选中的商品
     */
    public void deleteSelected() {
        if (selected != null && selected.size() == 0) {
            ToastUtil.show("请先勾选想删除的商品");
        } else {
            StringBuilder builder = new StringBuilder();
            String uid = null;
            String sid = null;
            for (CartProduct product : selected) {
                // Title rows are skipped: they carry no rec_id and the group cleanup removes them.
                if (product.type == 1 && products.contains(product)) {
                    if (TextUtils.isEmpty(uid))
                        uid = product.getUser_id() + "";
                    if (TextUtils.isEmpty(sid))
                        sid = product.getSession_id();
                    builder.append(product.getRec_id()).append(",");
                    // Each row is removed and announced at once, so later rows in this loop are
                    // looked up again against the shrunken list.
                    int index = products.indexOf(product);
                    products.remove(index);
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, getItemCount());
                    // After each removal the group cleanup runs at that index, dropping a title
                    // and total that are left with no products.
                    cleanupGroupRows(index);
                    if (listener != null) {
                        listener.onCleared();
                        listener.onCountChanged(index);
                    }
                }
            }
            if (builder.length() == 0) {
                ToastUtil.show("请先勾选想删除的商品");
                return;
            }
            builder.deleteCharAt(builder.length() - 1);
            // One request carries all rec_ids, such as "11,12". selected is cleared afterwards,
            // which also drops its title entries.
            requestDeleteCart(uid, builder.toString(), sid);
            selected.clear();
        }
    }

    /**
     * 删除某项购物车商品
     *
     * @param position 位置
     */
    final void deleteItem(int position) {
        // remove returns the row, which removeFromCart sends to the server and takes out of
        // selected. The row is gone from the list before any reply arrives.
        removeFromCart(products.remove(position));
        notifyItemRemoved(position);
        User user = UserStorage.loadUser();
        // Empty groups are cleaned up here only for users whose level is 1.
        if (user != null && user.getWine_user_level() == 1) {
            cleanupGroupRows(position);
        }
        if (listener != null) {
            listener.onCleared();
            listener.onCountChanged(position);
        }
    }

    /**
     * 请求服务器执行删除，并从选中列表中移除
     *
     * @param item 要删除的对象
     */
    private void removeFromCart(CartProduct item) {
        String sessionId = item.getSession_id();
        String recId = item.getRec_id() + "";
        requestDeleteCart(item.getUser_id() + "", recId, sessionId);
        if (selected != null) {
            if (selected.contains(item)) {
                selected.remove(item);
            }
        }
    }

    /**
     * 移除或删除后更新数据，它将帮助你清理空分组，移除删除的分组
     *
     * @param removedIndex 位置
     */
    private void cleanupGroupRows(int removedIndex) {

        //如果最后一个是总计,二一个是分组,那么在删除它俩
        if (products.size() > 1 && products.get(products.size() - 1).type == 2
                && products.get(products.size() - 2).type == 0) {
            // A title directly before the last total means the last group is now empty, so both
            // rows go. The total is removed first so that titleIndex still points at the title.
            int index = products.size() - 1;
            // For example, [T1,P1,S1,T2,P2,S2] minus P2 leaves T2 and S2 at the end, so both go
            // and [T1,P1,S1] remains.
            products.remove(index);
            notifyItemRemoved(index);
            int titleIndex = index - 1;
            products.remove(titleIndex);
            notifyItemRemoved(titleIndex);
        }

        //如果最后两个都是总计,那么删除其中一个
        if (products.size() > 1 && products.get(products.size() - 1).type == 2
                && products.get(products.size() - 2).type == 2) {
            // With two totals at the end, only the last one is dropped.
            int index = products.size() - 1;
            products.remove(index);
            notifyItemRemoved(index);
        }
        //如果在某一个节点被移除的地方是两个分割在一起
        if (removedIndex < products.size() - 1
                && products.get(removedIndex).type == 2
                && products.get(removedIndex - 1).type == 0) {
            // For example, [T1,P1,S1,T2,P2,S2] minus P1 at index 1 becomes [T1,S1,T2,P2,S2]. Index
            // 1 is a total right after a title, so index 1 and then index 0 go, leaving
            // [T2,P2,S2]. The higher index is removed first so that the lower one still points at
            // the title.
            products.remove(removedIndex);
            notifyItemRemoved(removedIndex);
            products.remove(removedIndex - 1);
            notifyItemRemoved(removedIndex - 1);
        }
    }

    /**
     * 请求服务器，删除指定购物车数据
     *
     * @param uid   用户ID
     * @param cids  购物车ID
     * @param sesId 会话ID
     */
    private void requestDeleteCart(String uid, String cids, String sesId) {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "cart");
        params.put("action", "dropcart");
        params.put("cid", cids);
        params.put("uid", uid);
        params.put("sessionId", sesId);
        // The request is sent asynchronously, and by then the caller has already changed the list.
        // DeleteCallback only shows a toast.
        ApiLoader.newAPI().deleteCart(params).enqueue(new DeleteCallback());
    }


    /**
     * 删除商品回调(异步删除)
     */
    private class DeleteCallback extends BaseCallback<Result> {
        @Override
        public void success(Result retBean, Retrofit retrofit) {
            ToastUtil.show("删除成功");
        }

        @Override
        protected void doResponse() {
        }
    }


    /**
     * 请求服务器，收藏指定商品
     *
     * @param gids 商品ID，多个逗号分割
     * @param uid  用户ID
     */
    private void requestCollect(String gids, String uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "addcollectgoods");
        params.put("gid", gids);
        params.put("uid", uid);
        ApiLoader.newAPI().addCollection(params).enqueue(new CollectCallback());
    }

    /**
     * 收藏商品回调(异步收藏)
     */
    private class CollectCallback extends BaseCallback<Result> {
        @Override
        public void success(Result retBean, Retrofit retrofit) {
            ToastUtil.show("收藏成功");
        }

        @Override
        protected void doResponse() {

        }
    }

    public void selectAll(boolean checked) {
        // With updatingChecks set, toggleCategory runs as a non-user change, so setItemChecked may
        // add titles to selected as their groups fill.
        updatingChecks = true;
        User user = UserStorage.loadUser();
        // With no stored user, nothing changes.
        if (user != null) {
            for (CartProduct product : products) {
                // Level-1 users are checked per category, through toggleCategory for each title.
                // Other users pass every row, titles and totals included, to setItemChecked.
                if (user.getWine_user_level() == 1) {
                    if (product.type == 0) {
                        //分类
                        toggleCategory(checked, product);
                    }
                } else {
                    setItemChecked(checked, product);
                }
            }
        }
    }

    /**
     * 选中或取消选中某分类下的全部商品，全部分类都已选满时通知全选
     *
     * @param checked 是否选中
     * @param product 分类标题项
     */
    void toggleCategory(boolean checked, CartProduct product) {
        // userToggle becomes true only when a user's title click started this call.
        userToggle = !updatingChecks;
        for (CartProduct goods : products) {
            if (goods.type == 1) {
                // Products match their title through the shared category value.
                if (product.category == goods.category) {
                    setItemChecked(checked, goods);
                }
            }
        }
        // A full refresh redraws every product checkbox in the group with its new state.
        notifyDataSetChanged();
        userToggle = false;
        int checkCount = 0;
        int titleCount = 0;
        // Select-all is reported here only when checking. Unchecking is reported by setItemChecked
        // for each product.
        if (checked) {
            for (CartProduct goods : products) {
                // Counts the titles whose groups are fully checked. Select-all is reported once
                // every group is full.
                if (goods.type == 0 && goods.checkedCount == goods.cateCount) {
                    checkCount++;
                }
                if (goods.type == 0) {
                    titleCount++;
                }
            }
        }
        // checkCount > 0 stops a list with no titles from reporting select-all. With 2 titles that
        // are both full, 2 == 2 and the listener is told.
        if (checkCount > 0 && checkCount == titleCount) {
            if (listener != null)
                listener.onSelectAllChanged(true);
        }
    }

    /**
     * 设置项是否选中
     *
     * @param check 是否选中
     * @param item  选中或者非选中的类
     */
    void setItemChecked(boolean check, CartProduct item) {
        int checkCount = 0;
        if (check) {
            // Checking a row that is already selected changes nothing, so repeated callbacks from
            // binding only reach onSelectionChanged.
            if (!selected.contains(item)) {
                selected.add(item);
                for (CartProduct title : products) {
                    if (title.type == 0 && title.category == item.category) {
                        // A title with cateCount 3 reaches checkedCount 3 on its third product.
                        // Unless userToggle is set, it then joins selected and its row redraws
                        // checked.
                        title.checkedCount++;
                        if (title.cateCount == title.checkedCount && !userToggle) {
                            selected.add(title);
                            int index = products.indexOf(title);
                            notifyItemChanged(index);
                        }
                    }
                }
                User user = UserStorage.loadUser();
                if (user != null) {
                    if (user.getWine_user_level() == 1) {
                        // Level-1 users get select-all once no title has a checkedCount short of
                        // its cateCount.
                        boolean groupNotFull = false;
                        for (CartProduct cartProduce : products) {
                            if (cartProduce.type == 0 &&
                                    cartProduce.checkedCount != cartProduce.cateCount) {
                                groupNotFull = true;
                                break;
                            }
                        }
                        if (!groupNotFull && listener != null) {
                            listener.onSelectAllChanged(true);
                        }
                    } else {
                        //计算选中的子项数目，是否等于集合数目
                        for (CartProduct product : products) {
                            // Counts the checked product rows and compares that number with the
                            // size of the whole list.
                            if (product.type == 1 && selected.contains(product)) {
                                checkCount++;
                            }
                        }
                        if (checkCount == products.size() && listener != null)
                            listener.onSelectAllChanged(true);
                    }
                }
            }
        } else {
            if (selected.contains(item)) {
                selected.remove(item);
                // Any uncheck clears the select-all state.
                if (listener != null)
                    listener.onSelectAllChanged(false);
                for (CartProduct title : products) {
                    if (title.type == 0 && title.category == item.category) {
                        // The title's count drops. Unless userToggle is set, the title also leaves
                        // selected and its row redraws unchecked.
                        --title.checkedCount;
                        if (selected.contains(title) && !userToggle) {
                            selected.remove(title);
                            int index = this.products.indexOf(title);
                            notifyItemChanged(index);
                        }
                    }
                }
            }
        }
        // Reported after every call, even when nothing changed.
        if (listener != null)
            listener.onSelectionChanged(selected);
    }

    /**
     * 商品数量修改
     *
     * @param position 位置
     * @param uid      用户ID
     * @param gid      商品ID
     * @param quantity 数量
     * @param editText 需要修改的View
     */
    final void requestModifyCart(int position, int uid, int gid, int quantity, TextView editText) {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "cart");
        params.put("action", "altercart");
        params.put("uid", uid);
        params.put("gid", gid);
        // num is the new absolute quantity, not a difference.
        params.put("num", quantity);
        // The callback keeps this row and this EditText so that the reply can update or restore
        // them.
        ApiLoader.newAPI().modifyCart(params).enqueue(
                new ModifyCallback(this, quantity, position, editText));
    }

    public void setListener(CartListener listener) {
        this.listener = listener;
    }

    /**
     * 购物车修改回调(失败后，还原商品数量)
     */
    private class ModifyCallback extends BaseCallback<Result> {

        /**
         * Held weakly, and each reply first checks that the adapter is still reachable.
         */
        private WeakReference<CartAdapter> adapterRef;
        private int quantity;
        private CartProduct product;
        private TextView quantityView;

        public ModifyCallback(CartAdapter adapter, int quantity, int position, TextView quantityView) {
            adapterRef = new WeakReference<>(adapter);
            this.quantity = quantity;
            // The row itself is kept: a delete before the reply shifts the positions.
            this.product = adapter.products.get(position);
            this.quantityView = quantityView;
        }

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
            //还原之前数据
            restoreQuantity();
        }

        private void restoreQuantity() {
            CartAdapter adapter = adapterRef.get();
            // The model still holds the last confirmed quantity, because only success writes it,
            // so the text goes back to that value.
            if (adapter != null && adapter.products.contains(product)) {
                String count = product.getQuantity() + "";
                quantityView.setText(count);
                // The subtotal is price times currency rate times quantity, for example 10 × 1.0 ×
                // 6 = 60.
                product.setSubtotal(product.getPrice() * product.getCurrencyrate()
                        * product.getQuantity());
                adapter.listener.onCountChanged(adapter.products.indexOf(product));
                //更新汇总栏
                adapter.listener.onSelectionChanged(adapter.selected);
            }
        }

        @Override
        public void onResponse(Response<Result> response, Retrofit retrofit) {
            // Success needs both an HTTP success and a body whose status is 200. A null body, any
            // other status or an HTTP error each shows a toast and restores the old values.
            if (response.isSuccess()) {
                Result result = response.body();
                if (result != null) {
                    if (result.getStatus() == 200) {
                        success(result, retrofit);
                    } else {
                        ToastUtil.show(result.getStatusMsg());
                        restoreQuantity();
                    }
                } else {
                    ToastUtil.show("服务器异常");
                    restoreQuantity();
                }
            } else {
                ToastUtil.show("服务器连接失败");
                restoreQuantity();
            }
        }

        @Override
        public void success(Result result, Retrofit retrofit) {
            //列表更新
            CartAdapter adapter = adapterRef.get();
            // Skipped when the adapter is gone or the row was deleted while the request was
            // pending.
            if (adapter != null && adapter.products.contains(product)) {
                String count = quantity + "";
                quantityView.setText(count);
                // Only here does the model take the new quantity, so later plus and minus taps
                // start from the confirmed value.
                product.setQuantity(quantity);
                product.setSubtotal(product.getPrice() * product.getCurrencyrate() * quantity);
                adapter.listener.onCountChanged(adapter.products.indexOf(product));
                //更新汇总栏
                adapter.listener.onSelectionChanged(adapter.selected);
            }
        }
    }

    /**
     * 标题项
     */
    class TitleHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;
        private final TextView storeName;
        private final RelativeLayout checkRow;

        public TitleHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_shopping_item);
            storeName = (TextView) itemView.findViewById(R.id.txt_item_shopping_ctag_name);
            checkRow = (RelativeLayout) itemView.findViewById(R.id.rl_shopping_item_chk);
            // Tapping the area around the checkbox flips it, which reaches TitleCheckListener just
            // like a direct tap.
            checkRow.setOnClickListener(new TitleRowClickListener(this, CartAdapter.this));
            checkBox.setOnCheckedChangeListener(new TitleCheckListener(this, CartAdapter.this));
        }
    }

    /**
     * 物品项
     */
    class ProductHolder extends RecyclerView.ViewHolder {
        private final TextView deleteButton;
        public ImageView image;
        public TextView nameView;
        public CheckBox checkBox;
        public ImageView subButton;
        public ImageView addButton;
        public EditText quantityEdit;
        public TextView priceView;
        private final RelativeLayout checkRow;
        private final TextView offlineLabel;
        private final TextView abstractView;
        private final RelativeLayout hoverRow;

        public ProductHolder(View itemView) {
            super(itemView);
            deleteButton = (TextView) itemView.findViewById(R.id.img_swipe_delete);
            image = (ImageView) itemView.findViewById(R.id.shopping_item_img);
            nameView = (TextView) itemView.findViewById(R.id.shopping_item_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_shopping_item);
            subButton = (ImageView) itemView.findViewById(R.id.shopping_item_sub);
            addButton = (ImageView) itemView.findViewById(R.id.shopping_item_add);
            quantityEdit = (EditText) itemView.findViewById(R.id.shopping_item_number_edit);
            priceView = (TextView) itemView.findViewById(R.id.shopping_item_priceEdit);
            checkRow = (RelativeLayout) itemView.findViewById(R.id.rl_shopping_item_chk);
            offlineLabel = (TextView) itemView.findViewById(R.id.txt_item_cartlist_offline);
            abstractView = (TextView) itemView.findViewById(R.id.shopping_item_abstract);
            hoverRow = (RelativeLayout) itemView.findViewById(R.id.rl_item_shopping_hover);
            //事件处理部分
            checkRow.setOnClickListener(new ProductRowClickListener(this, CartAdapter.this));
            checkBox.setOnCheckedChangeListener(new ProductCheckListener(this, CartAdapter.this));
            hoverRow.setOnClickListener(new ProductHoverClickListener(this, CartAdapter.this));
            addButton.setOnClickListener(new AddClickListener(this, CartAdapter.this));
            subButton.setOnClickListener(new SubClickListener(this, CartAdapter.this));
            quantityEdit.setOnEditorActionListener(new QuantityEditorListener(this, CartAdapter.this));
            deleteButton.setOnClickListener(new DeleteClickListener(this, CartAdapter.this));
        }
    }


    /**
     * 总计项
     */
    private class AmountHolder extends RecyclerView.ViewHolder {
        private final TextView amountValue;

        public AmountHolder(View itemView) {
            super(itemView);
            amountValue = (TextView) itemView.findViewById(R.id.txt_fragment_cartlist_amount_value);
        }
    }
}
