/*
 * Shows one order's details and lets the user act on it. onCreate reads the order id from the
 * launch intent and looks up the views in initViews. loadOrder then sends a getorderinfo request
 * and keeps the Call so onDestroy can cancel it. bindOrder fills every view from the order field,
 * so that field must be set before it runs. Taps go through onClick, which sends a logged-out user
 * to login; otherwise it opens a dialog or screen, and deleteOrder, cancelOrder and buyAgain stay
 * package-visible so the callback objects, each given this activity, can reach them.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.order.ProductAdapter;
import b2b.wine9.com.wineb2b.reckon.ReckonItemAdapter;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.ReckonItem;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.AppConfig;
import b2b.wine9.com.wineb2b.util.CommonUtil;
import b2b.wine9.com.wineb2b.util.PaymentMethodMap;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.custom.MyListView;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.payment.RePaymentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialize.util.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OrderDetailActivity";
    /**
     * Package-visible message codes that sit alongside the handler field declared at the end of
     * the class.
     */
    static final int MSG_ORDER_LOADED = 1111;
    static final int MSG_ORDER_CANCELLED = 2222;
    TextView deleteButton, cancelButton, payButton;
    public TextView statusView;
    public TextView postscriptView;
    public RelativeLayout backupLayout;
    /**
     * Assigned in this class only by onRestoreInstanceState, but package-visible so other classes
     * in this package can set it; bindOrder and buyAgain read it without a null check.
     */
    Order order;
    /**
     * Comes from the order_id extra and is 0 when the extra is missing; that 0 is still sent as
     * orderId by the request methods.
     */
    private int orderId;
    private TextView snView, nameView, mobileView, addressView, logisticsView, deliveryTimeView,
            invoiceStatusView, invoiceTitleView, deliveryNoView;
    private TextView totalPriceView, paymentWayView, addTimeView;
    private RelativeLayout deliveryLayout, invoiceLayout;
    private LinearLayout bankLayout;
    private TextView bankAccountNameView, bankAccountNoView;

    private TextView totalKeyView, forwardHintView;
    private RecyclerView feeRecyclerView;

    private MyListView commodityListView;
    private ProductAdapter goodsAdapter;
    private TextView repayButton, payedButton;

    /**
     * Built in a field initializer, so it already holds this activity when initViews attaches it
     * to the goods list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new OrderGoodsClickListener(this);
    /**
     * Kept so onDestroy can cancel the order request if the screen closes before it completes.
     */
    private Call<Result<Order>> orderCall;
    private ImageButton contactButton;

    /**
     * Uses the order_id key, the same key initViews reads back.
     */
    public static void start(Activity context, int orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initViews();
        // The views are looked up before the request is sent, so they are ready when the response
        // arrives.
        loadOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // orderCall stays null if loadOrder never ran, so the guard avoids calling cancel on null.
        if (null != orderCall) {
            orderCall.cancel();
        }
    }

    protected void initViews() {
        // The id is read here rather than in onCreate, so initViews must run before loadOrder,
        // which sends it.
        orderId = getIntent().getIntExtra("order_id", 0);
        snView = (TextView) findViewById(R.id.txt_myorderinfo_detail_sn);
        totalPriceView = (TextView) findViewById(R.id.txt_myorderinfo_detail_totalprice);
        paymentWayView = (TextView) findViewById(R.id.txt_myorderinfo_detail_paymentway);
        commodityListView = (MyListView) findViewById(R.id.mlv_myorderinfo_detail_commoditylist);
        totalKeyView = (TextView) findViewById(R.id.txt_activity_orderdetail_totalkey);
        forwardHintView = (TextView) findViewById(R.id.txt_order_detail_forward_hint);
        nameView = (TextView) findViewById(R.id.txt_myorderinfo_detail_name);
        mobileView = (TextView) findViewById(R.id.txt_myorderinfo_detail_mobile);
        addressView = (TextView) findViewById(R.id.txt_myorderinfo_detail_address);
        logisticsView = (TextView) findViewById(R.id.txt_myorderinfo_detail_wl);
        deliveryTimeView = (TextView) findViewById(R.id.txt_myorderinfo_detail_deliverytime);
        invoiceStatusView = (TextView) findViewById(R.id.txt_myorderinfo_detail_hasinvoice);
        invoiceTitleView = (TextView) findViewById(R.id.txt_myorderinfo_detail_invoicetitle);
        statusView = (TextView) findViewById(R.id.txt_myorderinfo_status);
        postscriptView = (TextView) findViewById(R.id.backup_content);
        backupLayout = (RelativeLayout) findViewById(R.id.lay_backup);
        feeRecyclerView = (RecyclerView) findViewById(R.id.rv_order_reckon);
        // A RecyclerView needs a layout manager before the fee rows set in bindOrder can be laid
        // out.
        feeRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        deliveryLayout = (RelativeLayout) findViewById(R.id.lay_delivery);
        invoiceLayout = (RelativeLayout) findViewById(R.id.lay_invoice);
        bankLayout = (LinearLayout) findViewById(R.id.ll_myorderinfo_detail_bank);
        bankAccountNameView = (TextView) findViewById(R.id.txt_activity_orderdetail_bankAccountName);
        bankAccountNoView = (TextView) findViewById(R.id.txt_activity_orderdetail_bankAccountNo);
        deliveryNoView = (TextView) findViewById(R.id.delivery_no);
        commodityListView.setOnItemClickListener(itemClickListener);

        deleteButton = (TextView) findViewById(R.id.action_del);
        deleteButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(this);

        payButton = (TextView) findViewById(R.id.action_gopay);
        payButton.setOnClickListener(this);

        repayButton = (TextView) findViewById(R.id.action_repay);
        repayButton.setOnClickListener(this);

        payedButton = (TextView) findViewById(R.id.action_payed);
        payedButton.setOnClickListener(this);

        addTimeView = (TextView) findViewById(R.id.order_add_time);

        findViewById(R.id.btn_order_detail_contact).setOnClickListener(this);
        // Big-business accounts never see the delivery block; bindOrder also hides it for them.
        if (UserStorage.loadUser().getWine_user_level() == User.BIG_BUSINESS) {
            deliveryLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the button set and status text from order.getStatus(), then fills the number, time,
     * amounts, payment name, goods list, consignee, delivery, bank, fee rows, invoice and
     * postscript. It can be called again for a new order, since it rebuilds both adapters each
     * time.
     */
    final void bindOrder() {

        // Each known status shows its own set of buttons and status string. A status outside these
        // six leaves the buttons and status text as the layout or an earlier bind left them. For
        // example, status 30 shows only the delete and buy-again buttons.
        if (order.getStatus() == 11) {
            cancelButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            repayButton.setVisibility(View.GONE);
            payedButton.setVisibility(View.GONE);
            statusView.setText(R.string.order_status_wait);

        } else if (order.getStatus() == 20) {
            cancelButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            repayButton.setVisibility(View.GONE);
            payedButton.setVisibility(View.GONE);
            statusView.setText(R.string.order_status_no_submit);

        } else if (order.getStatus() == 30) {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            repayButton.setVisibility(View.GONE);
            payedButton.setVisibility(View.VISIBLE);
            statusView.setText(R.string.order_status_had_submit);

        } else if (order.getStatus() == 0) {// status==0取消订单
            deleteButton.setVisibility(View.VISIBLE);
            repayButton.setVisibility(View.VISIBLE);
            payedButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            statusView.setText(R.string.order_status_cancel);
        } else if (order.getStatus() == 40) {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            repayButton.setVisibility(View.GONE);
            payedButton.setVisibility(View.VISIBLE);
            statusView.setText(R.string.order_status_complete);

        } else if (order.getStatus() == 50) {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            repayButton.setVisibility(View.GONE);
            payedButton.setVisibility(View.GONE);
            statusView.setText(R.string.order_status_delete);
        }

        StringBuffer snBuffer = new StringBuffer();

        snBuffer.append(getString(R.string.order_sn)).append(order.getOrder_sn());
        snView.setText(snBuffer.toString());

        // order_add_time is in seconds and Date wants milliseconds, so 1,500,000,000 becomes
        // 1,500,000,000,000; the 1000L literal makes the product a long.
        Date addTime = new Date(order.getOrder_add_time() * 1000L);
        addTimeView.setText(AppConfig.DATE_FORMAT.format(addTime));

        StringBuffer price = new StringBuffer();
        price.append(getString(R.string.price_unit_symbol)).append(CommonUtil.formatDecimal(order
                .getGoods_amount()));
        SpannableString total = new SpannableString(price.toString());
        total.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)),
                3, total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The total view shows order_amount with the currency symbol in front, and the span from 0
        // to the full length colours the whole string main_color.
        StringBuffer goods = new StringBuffer();
        goods.append(getString(R.string.price_unit_symbol)).append(CommonUtil.formatDecimal(order
                .getOrder_amount()));
        price = new StringBuffer(goods);
        SpannableString good = new SpannableString(price.toString());
        good.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)),
                0, good.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(good);

        User user = UserStorage.loadUser();
        // Maps the payment code to a display name; a code missing from the map makes get return
        // null.
        paymentWayView.setText(PaymentMethodMap.getNameMap().get(order.getPayment_code()));

        // A new adapter is made on every bind, so a re-bind replaces the old goods list instead of
        // adding to it.
        goodsAdapter = new ProductAdapter(this, order.getOrder_goods());
        commodityListView.setAdapter(goodsAdapter);

        StringBuffer name = new StringBuffer();
        name.append("姓名：").append(order.getConsignee());
        nameView.setText(name);

        StringBuffer mobile = new StringBuffer();
        mobile.append(order.getMobile());
        mobileView.setText(mobile);

        StringBuffer address = new StringBuffer();
        // Region name and street address are joined with no separator.
        address.append("地址：").append(order.getRegion_name()).append(order.getAddress());
        addressView.setText(address);

        StringBuffer deliveryBuffer = new StringBuffer().append(getString(R.string.logistics_detail));

        // Delivery details need both a non-big-business user and a non-empty shipping name;
        // otherwise the whole block is hidden. The number shown in deliveryNoView comes from
        // invoice_no.
        if (!(user.getWine_user_level() == User.BIG_BUSINESS) && !TextUtils.isEmpty(order.getShipping_name())) {
            deliveryBuffer.append(order.getShipping_name());
            logisticsView.setText(deliveryBuffer.toString());
            deliveryNoView.setText(order.getInvoice_no());
        } else {
            deliveryLayout.setVisibility(View.GONE);
        }

        // Bank account details appear only for small-business users whose payment code is exactly
        // "bank"; every other case hides the block.
        if (user.getWine_user_level() == User.SMALL_BUSINESS) {
            if (TextUtils.equals(order.getPayment_code(), "bank")) {
                bankLayout.setVisibility(View.VISIBLE);
                bankAccountNameView.setText(getString(R.string.order_detail_account_name, order.getAccount_name()));
                bankAccountNoView.setText(getString(R.string.order_detail_account_no, order.getAccount_no()));
            } else {
                bankLayout.setVisibility(View.GONE);
            }
        } else {
            bankLayout.setVisibility(View.GONE);
        }

        // When isforward is 1 the fee rows come from the server's fee list and the total label
        // switches to order_detail_total_big; otherwise two rows are built locally.
        if (order.getIsforward() == 1) {
            totalKeyView.setText(R.string.order_detail_total_big);
            forwardHintView.setVisibility(View.VISIBLE);

            List<ReckonItem> reckonItems = order.getFee();
            // Each row is given a fixed 24 dp, so 3 fee items make the list 72 dp tall, converted
            // to pixels for this screen.
            int height = reckonItems.size() * 24;

            ViewGroup.LayoutParams params = feeRecyclerView.getLayoutParams();
            params.height = (int) UIUtils.convertDpToPixel(height, this);
            feeRecyclerView.setLayoutParams(params);
            ReckonItemAdapter adapter = new ReckonItemAdapter(this, reckonItems);

            feeRecyclerView.setAdapter(adapter);
        } else {
            // The local list is always goods price then shipping fee, so it is 2 × 24 = 48 dp
            // tall.
            List<ReckonItem> reckonItems = new ArrayList<>();

            ReckonItem goodsItem = new ReckonItem();
            goodsItem.setName("商品价格:");
            goodsItem.setPrice(order.getGoods_amount());
            reckonItems.add(goodsItem);

            ReckonItem shippingItem = new ReckonItem();
            shippingItem.setName("运费:");
            // The shipping fee arrives as a string; a value that is not a number makes parseDouble
            // throw, which stops the rest of bindOrder.
            shippingItem.setPrice(Double.parseDouble(order.getShipping_fee()));
            reckonItems.add(shippingItem);

            ViewGroup.LayoutParams params = feeRecyclerView.getLayoutParams();
            params.height = (int) UIUtils.convertDpToPixel(reckonItems.size() * 24, this);
            feeRecyclerView.setLayoutParams(params);
            ReckonItemAdapter adapter = new ReckonItemAdapter(this, reckonItems);

            feeRecyclerView.setAdapter(adapter);
        }

        StringBuffer invoiceBuffer = new StringBuffer();
        //为空不显示
        if (!TextUtils.isEmpty(order.getInv_type())){
            // A non-empty invoice type shows the type and the payee as invoice content.
            invoiceBuffer.append(getString(R.string.invoice_title)).append(order.getInv_type());
            invoiceStatusView.setText(invoiceBuffer.toString());
            invoiceTitleView.setText("发票内容：" + order.getInv_payee());
        } else {
            invoiceLayout.setVisibility(View.GONE);
        }

        // The postscript row is shown only when there is text and is explicitly hidden otherwise,
        // so a re-bind with an empty postscript clears it.
        if (!TextUtils.isEmpty(order.getPostscript())) {
            postscriptView.setText(order.getPostscript());
            backupLayout.setVisibility(View.VISIBLE);
        } else {
            backupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including the contact button, first checks for a logged-in user; with none,
        // login opens and nothing else happens.
        if (UserStorage.loadUser() == null) {
            LoginActivity.start(this);
            ToastUtil.show(getString(R.string.invalid_login_hint));
            return;
        }
        switch (v.getId()) {
            case R.id.btn_order_detail_contact://打电话
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.action_del:// 删除订单
                showDeleteDialog();
                break;
            case R.id.action_cancel:// 取消订单
                showCancelDialog();
                break;
            case R.id.action_gopay:// 去支付
                // The order id is passed as a string because start takes one.
                RePaymentActivity.start(this, "" + orderId);
                break;
            // Both buy-again buttons open the same confirm dialog and differ only in the prompt
            // text.
            case R.id.action_repay://再次购买
                showConfirmDialog("是否重新购买");
                break;
            case R.id.action_payed://再次购买
                showConfirmDialog("是否再次购买");
                break;
        }
    }

    /**
     * The positive label is confirm and the negative label is i_wano_do_this. The choice is
     * handled by BuyAgainDialogCallback, which is given this activity.
     */
    private void showConfirmDialog(String content) {
        new MaterialDialog.Builder(this)
                .title(R.string.hint)
                .content(content)
                .positiveText(R.string.confirm)
                .negativeText(R.string.i_wano_do_this)
                .positiveColorRes(R.color.pink_materia)
                .negativeColorRes(R.color.negative_color)
                .callback(new BuyAgainDialogCallback(this))
                .show();
    }

    /**
     * Shows a loading message, then posts a buyagain action keyed by order_sn rather than orderId.
     * The session id comes from the dss_appinfo preferences, falling back to the literal default
     * when none is stored. It goes through the same deleteOrder API method used for deletion, with
     * ReshoppingCallback handling the reply.
     */
    final void buyAgain() {
        showLoadingMessage("正在提交");
        SharedPreferences sharedPreferences = getSharedPreferences("dss_appinfo", MODE_PRIVATE);
        String sessionId = sharedPreferences.getString("sessionid", "test");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "order");
        params.put("action", "buyagain");
        params.put("uid", UserStorage.getUserId());
        params.put("orderSn", order.getOrder_sn());
        params.put("sessionId", sessionId);
        ApiLoader.newAPI().deleteOrder(params).enqueue(new ReshoppingCallback(this));
    }

    /**
     * Unlike the confirm dialog, the positive button here carries do_not and the negative button
     * carries delete; OrderDetailDialogCallback receives the choice.
     */
    private void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.hint)
                .content(R.string.order_delete_hint)
                .positiveText(R.string.do_not)
                .negativeText(R.string.delete)
                .positiveColorRes(R.color.pink_materia)
                .negativeColorRes(R.color.negative_color)
                .callback(new OrderDetailDialogCallback(this))
                .show();
    }

    /**
     * Sends the deleteorder action with the numeric orderId. Unlike buyAgain and loadOrder, it
     * shows no loading message first.
     */
    final void deleteOrder() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "order");
        params.put("action", "deleteorder");
        params.put("uid", UserStorage.getUserId());
        params.put("orderId", orderId);

        ApiLoader.newAPI().deleteOrder(params).enqueue(new DeleteOrderCallback(this));
    }

    /**
     * Sends the cancelorder action for the same orderId through the cancelOrder API method;
     * CancelOrderCallback gets this activity.
     */
    final void cancelOrder() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "order");
        params.put("action", "cancelorder");
        params.put("uid", UserStorage.getUserId());
        params.put("orderId", orderId);

        ApiLoader.newAPI().cancelOrder(params).enqueue(new CancelOrderCallback(this));
    }

    /**
     * The labels follow the delete dialog: positive is do_not and negative is go_on.
     */
    private void showCancelDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.hint)
                .content(R.string.order_cancel_hint)
                .positiveColorRes(R.color.pink_materia)
                .negativeColorRes(R.color.negative_color)
                .positiveText(R.string.do_not)
                .negativeText(R.string.go_on)
                .callback(new OrderDialogCallback(this))
                .show();
    }

    /**
     * Shows a loading message and sends a getorderinfo request with the logged-in user's id and
     * orderId. The Call is stored before enqueue so onDestroy can cancel it.
     */
    private void loadOrder() {
        showLoadingMessage("正在获取数据");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "order");
        params.put("action", "getorderinfo");
        params.put("uid", UserStorage.loadUser().getUser_id());
        params.put("orderId", orderId);

        orderCall = ApiLoader.newAPI().getOrderById(params);
        orderCall.enqueue(new OrderDetailCallback(this));
    }

    @Override
    public void onBackPressed() {
        // While a loading message is up, the first back press only hides it, and a second press
        // leaves the screen.
        if (isLoading()) {
            hideLoading();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart, so onCreate has already sent the load request by the time the
        // saved order is put back.
        order = (Order) savedInstanceState.getSerializable("order");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The order is written before calling super so it is in the bundle with the rest of the
        // saved state.
        outState.putSerializable("order", order);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The toolbar home arrow closes this screen; other items go to the base class.
            case android.R.id.home:// 返回
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Field initializers run before onCreate, so this handler already holds the activity when the
     * lifecycle starts.
     */
    Handler handler = new OrderDetailHandler(this);
}
