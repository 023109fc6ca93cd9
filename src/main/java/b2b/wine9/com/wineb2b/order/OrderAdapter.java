/*
 * Shows the user's orders as list rows and drives the actions on each order. getView binds each
 * row from its Order, choosing the price label by user level and the visible buttons by status.
 * Every visible button gets an OrderActionListener, which acts on the id of the clicked view.
 * Delete, cancel and buy-again each open a confirmation dialog whose callback calls deleteOrder,
 * cancelOrder or repurchase to enqueue a request. The reply callbacks then change the shared
 * orders list or the row holder, while pay opens the repayment screen directly.
 */
package b2b.wine9.com.wineb2b.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.CommonUtil;
import b2b.wine9.com.wineb2b.view.payment.RePaymentActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Package-visible so reply callbacks can remove entries; setOrders swaps this reference and
     * does not call notifyDataSetChanged.
     */
    List<Order> orders;
    /**
     * Package-visible so the callbacks can build their toast text from its strings.
     */
    Activity activity;

    public OrderAdapter(Activity activity, List<Order> orders) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.orders = orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the server's order id, so an id stays with its order when the list changes.
        return orders.get(position).getOrder_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.item_order_list, null);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
            holder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            holder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
            holder.goodsLayout = (LinearLayout) convertView.findViewById(R.id.lay_goods);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.del_btn);
            holder.cancelAction = (TextView) convertView.findViewById(R.id.action_cancel);
            holder.payAction = (TextView) convertView.findViewById(R.id.action_gopay);
            holder.repayAction = (TextView) convertView.findViewById(R.id.action_repay);
            holder.payedAction = (TextView) convertView.findViewById(R.id.action_payed);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        Order order = orders.get(position);
        // Records which order this row now shows, so CancelOrderCallback can tell whether the row
        // was rebound while its request was pending.
        holder.order = order;
        // The user is read from storage on every bind; a missing user falls back to the plain
        // price label.
        User user = UserStorage.loadUser();
        // The alternative total label needs both the BIG_BUSINESS level and a forward flag of 1;
        // for example, the same user with a flag of 0 sees the plain label.
        if (user != null && user.getWine_user_level() == User.BIG_BUSINESS && order.getIsforward() == 1) {
            holder.priceText.setText(R.string.total_price_big);
        } else {
            holder.priceText.setText(R.string.total_price);
        }
        holder.totalPrice.setText(activity.getString(R.string.total_price_) + CommonUtil.formatDecimal(order.getOrder_amount()));
        holder.orderNo.setText(activity.getString(R.string.order_sn) + order.getOrder_sn());
        // Only the first goods entry supplies the row's image and title.
        if (order.getOrder_goods().size() > 0) {
            ImageLoaderHolder.getImageLoader().displayImage(order.getOrder_goods().get(0).getGoods_image(), holder.image, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener());
            holder.title.setText(order.getOrder_goods().get(0).getGoods_name());
        }
        // Show only the actions that fit the order status
        if (order.getStatus() == 11) {
            holder.orderStatus.setText(activity.getString(R.string.order_status_wait));
            holder.deleteButton.setVisibility(View.GONE);
            holder.cancelAction.setVisibility(View.VISIBLE);
            // Each visible button gets a new listener on every bind, so it acts on this row's
            // order, not on an order the recycled view showed before.
            holder.cancelAction.setOnClickListener(new OrderActionListener(order, holder));
            holder.payAction.setVisibility(View.VISIBLE);
            holder.payAction.setOnClickListener(new OrderActionListener(order, holder));
            holder.repayAction.setVisibility(View.GONE);
            holder.payedAction.setVisibility(View.GONE);
        } else if (order.getStatus() == 20) {
            holder.orderStatus.setText(activity.getString(R.string.order_status_no_submit));
            holder.deleteButton.setVisibility(View.GONE);
            holder.cancelAction.setVisibility(View.VISIBLE);
            holder.cancelAction.setOnClickListener(new OrderActionListener(order, holder));
            holder.payAction.setVisibility(View.GONE);
            holder.repayAction.setVisibility(View.GONE);
            holder.payedAction.setVisibility(View.GONE);
        } else if (order.getStatus() == 30) {
            holder.orderStatus.setText(activity.getString(R.string.order_status_had_submit));
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new OrderActionListener(order, holder));
            holder.cancelAction.setVisibility(View.GONE);
            holder.payAction.setVisibility(View.GONE);
            holder.repayAction.setVisibility(View.GONE);
            holder.payedAction.setVisibility(View.VISIBLE);
            holder.payedAction.setOnClickListener(new OrderActionListener(order, holder));
        } else if (order.getStatus() == 0) {
            holder.orderStatus.setText(activity.getString(R.string.order_status_cancel));
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new OrderActionListener(order, holder));
            holder.cancelAction.setVisibility(View.GONE);
            holder.payAction.setVisibility(View.GONE);
            holder.repayAction.setVisibility(View.VISIBLE);
            holder.repayAction.setOnClickListener(new OrderActionListener(order, holder));
            holder.payedAction.setVisibility(View.GONE);
        } else if (order.getStatus() == 40) {
            holder.orderStatus.setText(activity.getString(R.string.order_status_complete));
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new OrderActionListener(order, holder));
            holder.cancelAction.setVisibility(View.GONE);
            holder.payAction.setVisibility(View.GONE);
            holder.repayAction.setVisibility(View.GONE);
            holder.payedAction.setVisibility(View.VISIBLE);
            holder.payedAction.setOnClickListener(new OrderActionListener(order, holder));
        } else if (order.getStatus() == 50) {
            holder.orderStatus.setText(activity.getString(R.string.order_status_delete));
            holder.deleteButton.setVisibility(View.GONE);
            holder.cancelAction.setVisibility(View.GONE);
            holder.payAction.setVisibility(View.GONE);
            holder.repayAction.setVisibility(View.GONE);
            holder.payedAction.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Row holder kept as the view's tag; the reply callbacks read and change its views directly.
     */
    static final class OrderViewHolder {

        // The order the row is bound to now; a recycled row moves on to another order.
        Order order;
        ImageView image;
        TextView title;
        TextView totalPrice;
        TextView priceText;
        TextView orderStatus;
        TextView orderNo;
        LinearLayout goodsLayout;
        ImageView deleteButton;
        TextView cancelAction;
        TextView payAction;
        TextView repayAction;
        TextView payedAction;

    }

    /**
     * An inner class so it can reach the adapter's activity and dialog methods; one listener type
     * serves every button and picks the action from the id of the clicked view.
     */
    class OrderActionListener implements android.view.View.OnClickListener {

        private Order order;
        private OrderViewHolder holder;

        public OrderActionListener(Order order, OrderViewHolder holder) {
            this.order = order;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Any view id other than the five listed does nothing.
            switch (v.getId()) {
                case R.id.del_btn:
                    showDeleteDialog(order);
                    break;
                case R.id.action_cancel:
                    showCancelDialog(order, holder);
                    break;
                case R.id.action_gopay:
                    // Pay skips the dialog and passes the order id as a string.
                    RePaymentActivity.start(activity,order.getOrder_id() + "");
                    break;
                case R.id.action_repay:
                    // Repay and payed both lead to the buy-again prompt and differ only in its
                    // text.
                    showRepurchaseDialog(order, "是否重新购买");
                    break;
                case R.id.action_payed:
                    showRepurchaseDialog(order, "是否再次购买");
                    break;
            }
        }

    }

    /**
     * Builds the buy-again confirmation with the caller's prompt; its positive button reaches
     * repurchase through RepurchaseDialogCallback.
     */
    private void showRepurchaseDialog(Order order, String prompt) {
        new MaterialDialog.Builder(activity)
                .title(R.string.hint)
                .content(prompt)
                .positiveText(R.string.confirm)
                .negativeText(R.string.do_not)
                .positiveColorRes(R.color.pink_materia)
                .negativeColorRes(R.color.negative_color)
                .callback(new RepurchaseDialogCallback(this, order))
                .show();
    }

    void repurchase(Order order) {
        // The session id comes from private preferences, with a fixed fallback when none is
        // stored.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("dss_appinfo", Context.MODE_PRIVATE);
        String session = sharedPreferences.getString("sessionid", "test");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "order");
        params.put("action", "buyagain");
        params.put("uid", UserStorage.getUserId());
        params.put("orderSn", order.getOrder_sn());
        params.put("sessionId", session);
        // The reply only triggers a toast, so the order list stays as it is.
        ApiLoader.newAPI().deleteOrder(params).enqueue(new RepurchaseCallback(this));
    }

    /**
     * Asks before deleting; only the positive button reaches deleteOrder.
     */
    private void showDeleteDialog(Order order) {
        new MaterialDialog.Builder(activity)
                .title(R.string.hint)
                .content(R.string.order_delete_hint)
                .positiveText(R.string.delete)
                .negativeText(R.string.i_wano_do_this)
                .positiveColorRes(R.color.pink_materia)
                .negativeColorRes(R.color.negative_color)
                .callback(new DeleteOrderDialogCallback(this, order))
                .show();
    }

    /**
     * Sends the delete by order id; the row stays until DeleteOrderCallback removes the same Order
     * object after the server reports success.
     */
    final void deleteOrder(Order order) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "order");
        params.put("action", "deleteorder");
        params.put("uid", UserStorage.getUserId());
        params.put("orderId", order.getOrder_id());
        ApiLoader.newAPI().deleteOrder(params).enqueue(new DeleteOrderCallback(this, order));
    }

    /**
     * Sends the cancel by order id and passes the holder so the reply can restyle the row if it
     * still shows this order.
     */
    void cancelOrder(Order order, OrderViewHolder holder) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "order");
        params.put("action", "cancelorder");
        params.put("uid", UserStorage.getUserId());
        params.put("orderId", order.getOrder_id());
        ApiLoader.newAPI().cancelOrder(params).enqueue(new CancelOrderCallback(this, order, holder));
    }

    /**
     * The positive button carries the decline text here, so swapping these labels means swapping
     * the handlers in CancelDialogCallback too.
     */
    private void showCancelDialog(Order order, OrderViewHolder holder) {
        new MaterialDialog.Builder(activity)
                .title(R.string.hint)
                .content(R.string.order_cancel_hint)
                .positiveColorRes(R.color.pink_materia)
                .negativeColorRes(R.color.negative_color)
                .positiveText(R.string.do_not)
                .negativeText(R.string.go_on)
                .callback(new CancelDialogCallback(this, order, holder))
                .show();
    }
}
