/*
 * Runs the checkout screen: it lays out the order as rows of a RecyclerView, fetches a server-side
 * order preview for the chosen delivery address, submits the order and then hands payment to the
 * method named by the server's reply. Setup runs in a fixed order. initData reads the launch
 * extras and the stored payment id, then initView builds the fixed rows and asks for the preview,
 * whose callback adds one group of rows per preview item and enables the submit button. The list
 * paymentInfos is shared with the adapter and edited in place, so every change is followed by a
 * notify call. Results from Alipay, WeChat and the address picker all end in onPaySuccess or
 * onPayFailed, which open a result screen and finish this one.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.util.CommonUtil;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.model.dao.Consignee;
import b2b.wine9.com.wineb2b.model.dao.OrderPreview;
import b2b.wine9.com.wineb2b.model.dao.OrderProduct;
import b2b.wine9.com.wineb2b.model.dao.PayListInfo;
import b2b.wine9.com.wineb2b.model.dao.PaymentInfo;
import b2b.wine9.com.wineb2b.model.dao.PaymentOrder;
import b2b.wine9.com.wineb2b.model.dao.ReckonItem;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.payment.PaymentAdapter;
import b2b.wine9.com.wineb2b.adapter.payment.TimeListAdapter;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.mine.ConsigneeListActivity;
import b2b.wine9.com.wineb2b.wxapi.WeChatApi;
import b2b.wine9.com.wineb2b.wxapi.WeChatPayRequest;
import b2b.wine9.com.wineb2b.alipay.AlipayOrderBuilder;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Retrofit;

/**
 * The adapter reports address taps, time taps and payment choices back through the
 * PaymentAdapter.PaymentListener methods, and the submit button through onClick.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, PaymentAdapter.PaymentListener {

    public static final int REQUEST_ID = 1;
    private TextView priceCountView, submitButton;
    private RecyclerView recyclerView;
    private PaymentAdapter adapter;
    /**
     * Formatted total from the latest preview, kept across state saves so the price label can be
     * rebuilt.
     */
    private String totalPrice;
    /**
     * Row models for the adapter. Types 0, 4, 5 and 6 are fixed rows built in initPaymentItems,
     * and types 1, 2 and 3 are group header, product and price-breakdown rows built from the
     * preview.
     */
    private ArrayList<PaymentInfo> paymentInfos;
    /**
     * Filled only when the submit call succeeds; the join, total and success/failure helpers all
     * read it, so they are valid only after that point.
     */
    private List<PaymentOrder> paymentOrders;

    private OrderPreview orderPreview;
    PaymentHandler payHandler;
    PopupWindow timePopup;
    private Consignee consignee = null;
    /**
     * Also the default when reading the saved time from preferences; onSubmitClick only checks it
     * for null.
     */
    String baseTime = "收货时间不限";

    private ArrayList<PayListInfo> payList;
    private String paymentId;
    /**
     * Passed unchanged to both the preview and the submit request.
     */
    private String recIdList;
    /**
     * Sent to the adapter and used, with the user level, to pick which total-price string is
     * shown.
     */
    private boolean isForward;

    /**
     * Two separate dialogs: loadingDialog covers the preview request, progressDialog covers order
     * submission and the WeChat launch.
     */
    private Dialog loadingDialog;
    private MaterialDialog progressDialog;

    /**
     * The extra keys written here are the same ones initData reads back, so the two methods must
     * keep them in step.
     */
    public static void start(Activity activity, String rec_id_list, ArrayList<PayListInfo> payList, boolean isForward) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("rec_id_list", rec_id_list);
        intent.putExtra("isforward", isForward);
        intent.putParcelableArrayListExtra("paylist", payList);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_activity);

        // initData must run before initView: initPaymentItems passes payList and isForward to the
        // adapter, and loadOrderPreview needs paymentId and loadingDialog, all of which initData
        // sets.
        initActionBar();
        initData();
        initView();
        initListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            // The action-bar up arrow closes this screen without any other cleanup.
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Starts with an empty payList so that loadPaymentId can call isEmpty on it even when the
     * launch intent has no list.
     */
    protected void initData() {
        loadingDialog = ensureProgressDialog();
        paymentInfos = new ArrayList<>();
        payList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("rec_id_list")) {
                recIdList = intent.getStringExtra("rec_id_list");
            }
            if (intent.hasExtra("isforward")) {
                isForward = intent.getBooleanExtra("isforward", false);
            }
            if (intent.hasExtra("paylist")) {
                payList = intent.getParcelableArrayListExtra("paylist");
            }
        }
        // Must come after payList is read, because the default payment id is taken from the first
        // entry of that list.
        loadPaymentId();
    }

    protected void initView() {
        submitButton = (TextView) findViewById(R.id.shopping_btn);
        submitButton.setText(R.string.submit);
        // Stays disabled until OrderPreviewCallback.success enables it, so an order cannot be
        // submitted before prices are known.
        submitButton.setEnabled(false);
        priceCountView = (TextView) findViewById(R.id.shopping_priceCount);
        setPriceCount("");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_payment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        initPaymentItems();
    }

    private void setPriceCount(String text) {
        priceCountView.setText(text);
    }

    /**
     * Builds the rows that stay fixed across preview reloads: the address/time row at index 0, a
     * type 4 row only for small-business users, then the rows built as invoiceInfo and
     * remarksInfo. With no stored user it shows a toast, opens login and finishes, and no adapter
     * is ever set.
     */
    private void initPaymentItems() {
        PaymentInfo info = new PaymentInfo();
        info.type = 0;
        restoreConsignee();
        info.cAddress = consignee;
        info.baseTime = this.baseTime;
        paymentInfos.add(info);

        User user = UserStorage.loadUser();
        if (user != null) {
            if (user.getWine_user_level() == User.SMALL_BUSINESS) {
                PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.type = 4;
                paymentInfos.add(paymentInfo);
            }
            PaymentInfo invoiceInfo = new PaymentInfo();
            invoiceInfo.type = 5;
            paymentInfos.add(invoiceInfo);
            PaymentInfo remarksInfo = new PaymentInfo();
            remarksInfo.type = 6;
            paymentInfos.add(remarksInfo);
            // The adapter gets the same list instance, so the later in-place inserts and removals
            // appear once notify is called.
            adapter = new PaymentAdapter(this, paymentInfos, payList, isForward, user.getWine_user_level());
            adapter.setPaymentListener(this);
            recyclerView.setAdapter(adapter);
            //加载订单预览
            loadOrderPreview();
        } else {
            ToastUtil.show("");
            LoginActivity.start(this);
            finish();
        }
    }

    private void initListener() {
        submitButton.setOnClickListener(this);
    }

    /**
     * The order numbers and the amount come from paymentOrders, so this runs only after a submit
     * has succeeded. Any exception while building the order string is printed and swallowed, which
     * leaves the screen unchanged with no payment started.
     */
    private void startAlipay() {
        try {
            // Locale.US forces a dot as the decimal separator whatever the device locale, and two
            // decimals turn a total of 15.5 into "15.50".
            String paymentCode = new AlipayOrderBuilder().build(joinOrderSns(), getString(R.string.order_sn) + joinOrderSns(), getString(R.string.wine_android_order_body), String.format(Locale.US, "%.2f", totalAmount()));
            payHandler = new PaymentHandler(this);
            new PaymentAlipayThread(this, paymentCode).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the returned order numbers with dashes. For "A1" and "B2" it gives "A1-B2", a single
     * order gets no dash, and an empty list gives "".
     */
    private String joinOrderSns() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < paymentOrders.size(); i++) {
            builder.append(paymentOrders.get(i).getOrder_sn());
            if ((i + 1) < paymentOrders.size()) {
                builder.append("-");
            }
        }
        return builder.toString();
    }

    /**
     * Same joining rule as joinOrderSns but with order ids, for example 11 and 12 give "11-12".
     * This is what the WeChat request sends as its order reference.
     */
    private String joinOrderIds() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < paymentOrders.size(); i++) {
            builder.append(paymentOrders.get(i).getOrder_id());
            if ((i + 1) < paymentOrders.size()) {
                builder.append("-");
            }
        }
        return builder.toString();
    }

    /**
     * Sums each order's amount string after parsing, for example "10.10" plus "5.25" gives 15.35
     * in yuan; both payment launchers use this sum.
     */
    private double totalAmount() {
        double amount = 0;
        for (int i = 0; i < paymentOrders.size(); i++) {
            amount += ToastUtil.parseDouble(paymentOrders.get(i).getOrder_amount());
        }


        return amount;
    }

    /**
     * Only the first returned order's id goes to the success screen, even when the submit produced
     * several orders.
     */
    public void onPaySuccess(String promptInfo) {
        PaymentOrder paymentOrder = paymentOrders.get(0);
        Bundle bundle = new Bundle();
        bundle.putString("prompt", promptInfo);
        bundle.putInt("orderid", paymentOrder.getOrder_id());
        PaymentSuccessActivity.start(this, bundle);
        finish();
    }

    /**
     * Also used for a user cancel. It passes the first order id and the original payList to the
     * error screen.
     */
    public void onPayFailed() {
        PaymentErrorActivity.start(this, paymentOrders.get(0).getOrder_id(), payList);
        finish();
    }

    /**
     * Ignores any result whose Intent or extras are null. The address picker's request code is
     * handled first, and every other request code is read as a payment result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (requestCode == ConsigneeListActivity.REQUEST_CODE_SELECT) {
                    consignee = (Consignee) data.getSerializableExtra("ConsigneesAddress");
                    if (paymentInfos != null && paymentInfos.size() > 0) {
                        paymentInfos.get(0).cAddress = consignee;
                    }
                    if (adapter != null) {
                        adapter.notifyItemChanged(0);
                    }
                    // The new address is saved for the next visit, and the preview is reloaded
                    // because its request carries the addressId.
                    saveConsigneePrefs();
                    loadOrderPreview();
                } else {
                    // Only "success", "fail" and "cancel" are acted on, ignoring case. A missing
                    // or different value leaves the screen as it is.
                    String result = bundle.getString("pay_result");
                    if (result != null) {
                        if (result.equalsIgnoreCase("success")) {
                            onPaySuccess(getString(R.string.payment_success_hint));
                        } else if (result.equalsIgnoreCase("fail")) {
                            onPayFailed();
                        } else if (result.equalsIgnoreCase("cancel")) {
                            onPayFailed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Any earlier progress dialog is dismissed first so that two are never stacked, and the new
     * one is dismissed in onPayResult.
     */
    private void startWechatPay() {
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new MaterialDialog.Builder(this).content("正在调起微信").progress(true, 0).show();
        // Converts yuan to whole fen. A product such as 15.35 * 100 can land just below the whole
        // number in double arithmetic, so it is rounded instead of cast: 15.35 becomes 1535.
        int price = (int) Math.round(totalAmount() * 100);
        new WeChatPayRequest(this).sendPayRequest(joinOrderIds(), price + "");
        WeChatApi.register(this);
    }

    /**
     * Code 0 means paid and any other code means failure. The toast is shown after moving on, so
     * it appears over the result screen.
     */
    public void onPayResult(int code, String msg) {
        if (progressDialog != null) progressDialog.dismiss();
        if (code == 0) {
            onPaySuccess(getString(R.string.payment_success_hint));
        } else {
            // For code -2 with no message, the user-cancel text is put in place so that the toast
            // is not blank.
            if (code == -2 && TextUtils.isEmpty(msg)) {
                msg = getString(R.string.payment_canceled_by_user);
            }
            onPayFailed();
        }
        ToastUtil.show(msg);
        finish();
    }

    private String parseUnionPayData(String data) {
        String ret = null;
        JSONObject obj;
        try {
            obj = new JSONObject(data);
            ret = obj.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onConsigneeClick() {
        // The chosen address comes back through onActivityResult under
        // ConsigneeListActivity.REQUEST_CODE_SELECT.
        ConsigneeListActivity.startForResult(this);
    }

    /**
     * 时间点选项
     */
    @Override
    public void onTimeClick(View baseTimeTextView) {
        // showTimePopup builds a new popup on every tap, and it is anchored below the tapped time
        // field.
        showTimePopup();
        timePopup.showAsDropDown(baseTimeTextView);
    }

    /**
     * 选择支付方式
     */
    @Override
    public void onPaymentSelected(String paymentId, String paymentType) {
        // Only the id is kept, and the payment type is ignored; onSubmitClick checks it and
        // submitOrder sends it as paycode.
        this.paymentId = paymentId;
    }

    private String buildPriceText(String freight, String deduction) {
        if (TextUtils.isEmpty(freight)) freight = "0";
        if (TextUtils.isEmpty(deduction)) deduction = "0";
        double countPrice = ToastUtil.parseDouble(totalPrice) - ToastUtil.parseDouble(freight) - ToastUtil.parseDouble(deduction);
        User user = UserStorage.loadUser();
        String priceText;
        if (user != null && user.getWine_user_level() == User.BIG_BUSINESS && isForward) {
            priceText = getString(R.string.count_price_big, CommonUtil.formatDecimal(countPrice));
        } else {
            priceText = getString(R.string.count_price_, CommonUtil.formatDecimal(countPrice));
        }
        return priceText;
    }

    /**
     * Fills the list from the payment_consignee_time_list string array. The item listener gets
     * this activity and the same list, so a chosen entry can be matched to its text.
     */
    private void showTimePopup() {
        View menuView = getLayoutInflater().inflate(R.layout.logistics_edittext_list, null);
        ListView listView = (ListView) menuView.findViewById(R.id.logistics_edittext_listview);
        List<String> times = Arrays.asList(getResources().getStringArray(R.array.payment_consignee_time_list));
        TimeListAdapter adapter = new TimeListAdapter(this, times);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PaymentItemClickListener(this, times));
        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // open.
        timePopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because on older platform versions outside-touch dismissal
        // only works when the popup has one; transparent keeps the layout's own look.
        timePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置可触摸
        timePopup.setTouchable(true);
        // 设置点击屏幕其他地方，弹窗消失
        timePopup.setOutsideTouchable(true);
    }

    /**
     * Copies the current baseTime into the first row and redraws only that row. Package-private so
     * that code in this package that changes baseTime can push it to the screen.
     */
    final void refreshBaseTime() {
        if (paymentInfos != null && paymentInfos.size() > 0) {
            paymentInfos.get(0).baseTime = this.baseTime;
        }
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    private void loadBaseTime() {
        baseTime = PreferenceManager.getDefaultSharedPreferences(this).getString("baseTime", "收货时间不限");
    }

    /**
     * apply() writes in the background without blocking the UI thread; the key "baseTime" matches
     * the one loadBaseTime reads.
     */
    final void saveBaseTime() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("baseTime", this.baseTime);
        editor.apply();
    }

    /**
     * Chooses by the payment code from the server's first order, not by the local paymentId. Bank
     * transfer, cash on delivery and an empty code go straight to the success screen with a
     * matching hint, and any other code does nothing.
     */
    private void dispatchPayment(String paymentId) {
        if (TextUtils.equals(paymentId, "alipay")) {
            // 支付宝支付
            startAlipay();
        } else if (TextUtils.equals(paymentId, "weixin")) {
            // 微信支付
            startWechatPay();
        } else if (TextUtils.equals(paymentId, "bank")) {
            // 银行汇款
            onPaySuccess("已选择银行汇款，确认到帐后会立即发货！");
        } else if (TextUtils.equals(paymentId, "") || TextUtils.equals(paymentId, "cod")) {
            // 全球采购订单、货到付款：等待确认
            onPaySuccess(getString(R.string.payment_default_hint));
        }
    }

    //银联支付
    private void requestUnmp() {
        User user = UserStorage.loadUser();
        if (user == null) {
            LoginActivity.start(this);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", user.getUser_id());
            params.put("orderid", user.getUser_id());
            ApiLoader.newAPI().unmp(params).enqueue(new UnionPayCallback(this));
        }
    }

    /**
     * 提交订单
     */
    private void onSubmitClick() {
        // Checks run in this order: a saved address with a non-zero id, then a delivery time, then
        // a payment method. The first one missing shows its toast and stops.
        if (consignee != null && consignee.getAddr_id() != 0) {
            if (baseTime == null) {
                ToastUtil.show(getString(R.string.time_consignee_select));
            } else {
                if (TextUtils.isEmpty(paymentId)) {
                    ToastUtil.show(getString(R.string.payment_info_select));
                } else {
                    // Kept in progressDialog so that PaymentOrderCallback can dismiss it on both
                    // success and failure.
                    progressDialog = new MaterialDialog.Builder(this)
                            .content("正在提交订单")
                            .progress(true, 0)
                            .show();
                    submitOrder();
                }
            }
        } else {
            ToastUtil.show(getString(R.string.address_consignee_select));
        }
    }

    /**
     * 订单提交
     */
    private void submitOrder() {
        User user = UserStorage.loadUser();
        if (user == null) {
            LoginActivity.start(this);
        } else {
            // Big-business users always submit with an empty paycode, whatever they picked.
            if (user.getWine_user_level() == User.BIG_BUSINESS) {
                this.paymentId = "";
            }
            Map<String, Object> params = new HashMap<>();
            params.put("appName", "order");
            params.put("action", "submitorder");
            params.put("uid", user.getUser_id());
            params.put("", recIdList);
            // consignee is non-null here because onSubmitClick checked it before calling this
            // method.
            params.put("addressId", consignee.getAddr_id());
            params.put("paycode", paymentId);
            // Invoice type, payee and remark are read from the adapter's input rows at the moment
            // of submitting.
            params.put("postscript", adapter.getInvoiceRemark());
            params.put("invType", adapter.getInvoiceType());
            params.put("invPayee", adapter.getInvoiceContent());
            ApiLoader.newAPI().orderSubmit(params).enqueue(new PaymentOrderCallback(this));
        }
    }

    /**
     * 订单预览
     */
    private void loadOrderPreview() {
        // paymentId is set by loadPaymentId in initData, so this guard normally passes on first
        // load.
        if (paymentId != null) {
            User user = UserStorage.loadUser();
            if (user == null) {
                LoginActivity.start(this);
                ToastUtil.show(getString(R.string.userinfo_be_invalid));
                finish();
            } else {
                ApiLoader.newAPI().orderPreview(buildPreviewParams()).enqueue(new OrderPreviewCallback(this));
                // Shown after enqueueing; success dismisses it only if it is showing, while
                // failure dismisses it without checking.
                loadingDialog.show();
            }
        }
    }

    /**
     * Reads the activity through a weak reference and skips all work when it is gone.
     */
    private class OrderPreviewCallback extends BaseCallback<Result<OrderPreview>> {

        private WeakReference<PaymentActivity> activityRef;

        public OrderPreviewCallback(PaymentActivity activity) {
            this.activityRef = new WeakReference<PaymentActivity>(activity);
        }

        @Override
        protected void doResponse() {
        }

        @Override
        public void success(Result<OrderPreview> result, Retrofit retrofit) {
            PaymentActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                // Rebuilds the order rows and the total label, and only then allows submission.
                activity.showOrderPreview(result.getResult());
                activity.submitButton.setEnabled(true);
            }
        }

        @Override
        protected void failed() {
            PaymentActivity activity = activityRef.get();
            if (activity != null && activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
        }
    }

    /**
     * On success the server's order list is stored in paymentOrders and payment is dispatched on
     * the first order's code. On failure only the dialog is closed, so the user can tap submit
     * again.
     */
    private class PaymentOrderCallback extends BaseCallback<Result<PaymentOrder>> {

        private WeakReference<PaymentActivity> activityRef;

        public PaymentOrderCallback(PaymentActivity activity) {
            this.activityRef = new WeakReference<PaymentActivity>(activity);
        }

        @Override
        protected void doResponse() {
        }

        @Override
        public void success(Result<PaymentOrder> result, Retrofit retrofit) {
            PaymentActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                activity.paymentOrders = result.getResult();
                activity.dispatchPayment(activity.paymentOrders.get(0).getPayment_code());
            }
        }

        @Override
        protected void failed() {
            PaymentActivity activity = activityRef.get();
            if (activity != null && activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }
    }

    /**
     * Handles the reply to requestUnmp. onPayFailed is called unless the reply yields non-empty
     * payment data.
     */
    private class UnionPayCallback extends BaseCallback<Result> {

        private WeakReference<PaymentActivity> activityRef;

        public UnionPayCallback(PaymentActivity activity) {
            this.activityRef = new WeakReference<PaymentActivity>(activity);
        }

        @Override
        protected void doResponse() {
        }

        @Override
        public void success(Result result, Retrofit retrofit) {
            PaymentActivity activity = activityRef.get();
            if (activity != null) {
                boolean needFail = true;

                // The single-pass do/while lets break jump straight to the shared failure step
                // below.
                do {
                    if (result.getStatus() == 200) {
                        if ((null != result)) {
                            if (result.getStatus() == 200) {
                                String data = activity.parseUnionPayData(result.getStatusMsg());
                                if ((null == data) || (data.length() == 0)) {
                                    break;
                                }

                                needFail = false;
                                com.unionpay.a_2.a(PaymentActivity.this, com.unionpay.b.a_2.class, null, null, data, "");
                            } else {
                                ToastUtil.show(result.getStatusMsg());
                            }
                        }
                    }
                } while (false);

                if (needFail) {
                    activity.onPayFailed();
                }
            }
        }
    }


    /**
     * Request body for the checkout preview. The address id, user id and cart record ids decide
     * which prices the server returns.
     */
    private Map<String, Object> buildPreviewParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "order");
        params.put("action", "ordercheckout");

        if (consignee == null) {
            // With no saved address a fixed id is sent, so a preview can still be shown before one
            // is picked.
            params.put("addressId", 10);
        } else {
            params.put("addressId", consignee.getAddr_id());
        }

        User user = UserStorage.loadUser();
        // Sends 0 as the user id when no user is stored, instead of failing.
        params.put("uid", user != null ? user.getUser_id() : 0);
        if (TextUtils.isEmpty(recIdList)) {
            params.put("", "");
        } else {
            params.put("", recIdList);
        }
        android.util.Log.d("PaymentActivity", params.toString());
        return params;
    }

    /**
     * Expects a non-empty list and uses only its first element. Earlier order rows are cleared
     * first so that a reload does not duplicate them. New rows are inserted from index 1, so the
     * fixed rows other than the address row move below the order rows.
     */
    protected void showOrderPreview(List<OrderPreview> previews) {
        if (paymentInfos == null) {
            paymentInfos = new ArrayList<>();
            initPaymentItems();
        } else {
            trimPaymentItems();
        }
        orderPreview = previews.get(0);
        List<OrderPreview.Item> pvItems = orderPreview.getItems();
        int pos = 0;
        for (int i = 0; i < pvItems.size(); i++) {
            OrderPreview.Item pvItem = pvItems.get(i);
            List<OrderProduct> products = pvItem.getGoodsinfo();
            // Group rows go right after the previous group's breakdown row. For example, a first
            // group with two products takes header 1, products 2 and 3 and breakdown 4, and the
            // next header then goes at 5.
            int index = pos + 1;
            String productAmount = CommonUtil.formatDecimal(pvItem.getSubtotal());
            String service = CommonUtil.formatDecimal(pvItem.getWine_service_fee());
            String clearance = CommonUtil.formatDecimal(pvItem.getWine_light_fee());
            String other = CommonUtil.formatDecimal(pvItem.getOther_fee_amount());
            String taxation = CommonUtil.formatDecimal(pvItem.getWine_taxes_fee());
            PaymentInfo info = new PaymentInfo();
            info.type = 1;
            info.categoryName = pvItem.getOrder_name();
            paymentInfos.add(index, info);
            for (int j = 0; j < products.size(); j++) {
                OrderProduct product = products.get(j);
                index++;
                PaymentInfo goodsInfo = new PaymentInfo();
                goodsInfo.goodsIndex = j;
                goodsInfo.imgUrl = product.getGoods_image();
                goodsInfo.goodsName = product.getGoods_name();
                goodsInfo.symbol = product.getCurrencysymbol();
                goodsInfo.goodsPrice = product.getPrice();
                goodsInfo.goodsNumber = product.getQuantity();
                goodsInfo.Goods_id = product.getGoods_id();
                goodsInfo.type = 2;
                paymentInfos.add(index, goodsInfo);
            }
            index++;
            PaymentInfo reckonInfo = new PaymentInfo();
            reckonInfo.type = 3;
            reckonInfo.freight = CommonUtil.formatDecimal(pvItem.getShipping_fee());
            reckonInfo.amount = CommonUtil.formatDecimal(pvItem.getTotal_amount());
            reckonInfo.productAmount = productAmount;
            reckonInfo.service = service;
            reckonInfo.taxation = taxation;
            reckonInfo.clearance = clearance;
            reckonInfo.other = other;
            // Items with isforward equal to 1 use the server's fee list as it is. Other items get
            // three rows built from the subtotal, shipping fee and total amount.
            if (pvItem.getIsforward() == 1) {
                reckonInfo.fee = pvItem.getFee();
            } else {
                List<ReckonItem> reckonItems = new ArrayList<>();
                ReckonItem reckonItem = new ReckonItem();
                reckonItem.setName("");
                reckonItem.setPrice(pvItem.getSubtotal());
                reckonItems.add(reckonItem);
                ReckonItem shippingItem = new ReckonItem();
                shippingItem.setName("");
                shippingItem.setPrice(pvItem.getShipping_fee());
                reckonItems.add(shippingItem);
                ReckonItem totalItem = new ReckonItem();
                totalItem.setName("");
                totalItem.setPrice(pvItem.getTotal_amount());
                reckonItems.add(totalItem);
                reckonInfo.fee = reckonItems;
            }
            // Records the widest symbol-plus-price text so the breakdown can align its columns.
            // For example, with a one-character symbol, prices 12.00 and 1234.50 give lengths 6
            // and 8, so priceLength is 8.
            int maxLen = 0;
            for (ReckonItem itm : reckonInfo.fee) {
                String txt = getString(R.string.price_unit_symbol) + CommonUtil.formatDecimal(itm.getPrice());
                maxLen = txt.length() > maxLen ? txt.length() : maxLen;
            }
            reckonInfo.priceLength = maxLen;
            paymentInfos.add(index, reckonInfo);
            // Moves the insert point to this group's breakdown row, so the next group starts
            // directly after it.
            pos = index;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The same big-business and forward check as at launch picks between the two total-price
        // strings.
        this.totalPrice = CommonUtil.formatDecimal(orderPreview.getAmount());
        User user = UserStorage.loadUser();
        String price;
        if (user != null && user.getWine_user_level() == User.BIG_BUSINESS && isForward) {
            price = getString(R.string.count_price_big, totalPrice);
        } else {
            price = getString(R.string.count_price_, totalPrice);
        }
        setPriceCount(price);
    }

    /**
     * Removes every row between the address row and the trailing fixed rows. leftSize is one less
     * than the number of fixed rows. For a small-business user with 4 fixed rows and 5 order rows,
     * the size is 9, removeCount is 6, and the loop removes 5 entries at index 1.
     */
    private void trimPaymentItems() {
        User user = UserStorage.loadUser();
        if (user == null) {
            ToastUtil.show("");
            LoginActivity.start(this);
            finish();
        } else {
            int leftSize = 2;
            if (user.getWine_user_level() == User.BIG_BUSINESS) {
                leftSize = 2;
            } else if (user.getWine_user_level() == User.SMALL_BUSINESS) {
                leftSize = 3;
            }
            int removeCount = paymentInfos.size() - leftSize;
            for (int i = 1; i < removeCount; i++) {
                paymentInfos.remove(1);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so these values replace the ones onCreate loaded from
        // preferences.
        consignee = (Consignee) savedInstanceState.getSerializable("cAddress");
        orderPreview = (OrderPreview) savedInstanceState.getSerializable("orderPreview");
        baseTime = savedInstanceState.getString("baseTime");
        paymentId = savedInstanceState.getString("paymentId");
        totalPrice = savedInstanceState.getString("totalPrice");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // payList and recIdList are left out because they come back from the launch intent.
        outState.putSerializable("cAddress", consignee);
        outState.putString("baseTime", baseTime);
        outState.putString("paymentId", paymentId);
        outState.putString("totalPrice", totalPrice);
        outState.putSerializable("orderPreview", orderPreview);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the fields that onSubmitClick and loadOrderPreview check before they act.
        consignee = null;
        baseTime = null;
        paymentId = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The submit button is the only view this listener is attached to.
        switch (view.getId()) {
            case R.id.shopping_btn:
                onSubmitClick();
                break;
        }
    }

    /**
     * An addr_id of 0 means no address has been saved, and consignee then stays null. Fields that
     * are missing fall back to 0 or null.
     */
    private void restoreConsignee() {
        SharedPreferences prefs = getUserPrefs();
        int addr_id = prefs.getInt("addr_id", 0);
        if (addr_id != 0) {
            consignee = new Consignee();
            consignee.setUser_id(prefs.getInt("user_id", 0));
            consignee.setAddr_id(addr_id);
            consignee.setConsignee(prefs.getString("consignee", null));
            consignee.setPhone_mob(prefs.getString("phone_mob", null));
            consignee.setAddress(prefs.getString("address", null));
            consignee.setRegion_id(prefs.getInt("region_id", 0));
            consignee.setRegion_name(prefs.getString("region_name", null));
            consignee.setZipcode(prefs.getString("zipcode", null));
        }
    }

    /**
     * A stored "paymentId" wins. Otherwise the first code in payList is used, or "alipay" when the
     * list is empty.
     */
    private void loadPaymentId() {
        SharedPreferences prefs = getUserPrefs();
        paymentId = prefs.getString("paymentId", payList.isEmpty() ? "alipay" : payList.get(0).getCode());
    }

    /**
     * One preferences file per user id, so the saved address and payment choice of one account are
     * not used for another.
     */
    private SharedPreferences getUserPrefs() {
        return getSharedPreferences("user_" + UserStorage.getUserId(), Context.MODE_PRIVATE);
    }

    /**
     * Uses the same keys that restoreConsignee reads, and needs consignee to be non-null.
     */
    private void saveConsigneePrefs() {
        getUserPrefs().edit()
                .putInt("uid", UserStorage.getUserId())
                .putInt("addr_id", consignee.getAddr_id())
                .putString("consignee", consignee.getConsignee())
                .putString("phone_mob", consignee.getPhone_mob())
                .putString("region_name", consignee.getRegion_name())
                .putString("zipcode", consignee.getZipcode())
                .putInt("region_id", consignee.getRegion_id())
                .putString("address", consignee.getAddress())
                .putInt("user_id", consignee.getUser_id())
                .apply();
    }
}
