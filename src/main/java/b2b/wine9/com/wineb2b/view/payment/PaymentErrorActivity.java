/*
 * Shows the retry screen for an order whose payment did not complete, and lets the user pay again
 * with the same method or another one. On each onStart it checks the stored user, requests the
 * order by id, and switches the shared layout into its failed state. The fetched orders then fill
 * the order fields and preselect the order's payment method. Pressing retry first updates the
 * order's payment method on the server when the selection differs, then hands off to Alipay or
 * WeChat Pay, or simply closes the screen. Both result paths, onActivityResult and onPayResult,
 * open the success screen and close this one when payment succeeded.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.PayListInfo;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.CommonUtil;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.alipay.AlipayOrderBuilder;
import b2b.wine9.com.wineb2b.wxapi.WeChatPayRequest;
import b2b.wine9.com.wineb2b.wxapi.WeChatApi;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Retrofit;

/**
 * Describe : 支付失败订单页面
 */
public class PaymentErrorActivity extends BaseActivity implements View.OnClickListener {
    Handler handler = new ErrorHandler(this);
    String paymentCode;
    public static final int RESULT_SUCCESS = 0;
    /**
     * Maps each payment code to the radio button that offers it. showOrder needs the order's code
     * to be one of these four keys, while showErrorState skips codes that are not listed.
     */
    private static Map<String, Integer> PAYMENT_CODE_TO_VIEW_ID = new HashMap<>();

    static {
        PAYMENT_CODE_TO_VIEW_ID.put("alipay", R.id.payment_alipay);
        PAYMENT_CODE_TO_VIEW_ID.put("weixin", R.id.payment_wx);
        PAYMENT_CODE_TO_VIEW_ID.put("bank", R.id.payment_unmp);
        PAYMENT_CODE_TO_VIEW_ID.put("cod", R.id.payment_default);
    }

    /**
     * Reverse of the map above. Both maps must hold the same four pairs, and the codes must match
     * the cases in dispatchPayment.
     */
    static Map<Integer, String> VIEW_ID_TO_PAYMENT_CODE = new HashMap<>();

    static {
        VIEW_ID_TO_PAYMENT_CODE.put(R.id.payment_alipay, "alipay");
        VIEW_ID_TO_PAYMENT_CODE.put(R.id.payment_wx, "weixin");
        VIEW_ID_TO_PAYMENT_CODE.put(R.id.payment_unmp, "bank");
        VIEW_ID_TO_PAYMENT_CODE.put(R.id.payment_default, "cod");
    }

    /**
     * Read from the launch intent, 0 if absent, and carried across saved instance state.
     */
    private int orderId;
    private User user;
    /**
     * Payment methods offered for this order, taken from the launch intent. It is null when the
     * extra is missing, and then showErrorState reveals no extra options.
     */
    private ArrayList<PayListInfo> payList;
    /**
     * Orders returned by the fetch. The first entry supplies the payment code, contact and id
     * fields, while amounts and order numbers use every entry.
     */
    private List<Order> orderList;
    private MaterialDialog progressDialog;

    /**
     * Packs the order id and the offered payment methods into the intent under the keys that
     * loadOrder reads back.
     */
    public static void start(Context activity, int orderId, ArrayList<PayListInfo> payListInfoList) {
        Intent it = new Intent(activity, PaymentErrorActivity.class);
        it.putExtra("orderId", orderId);
        it.putParcelableArrayListExtra("paylist", payListInfoList);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_error_activity);
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Resets orderList to an empty list, then queues the order request. The list is filled only
     * when OrderFetchCallback succeeds, so anything that reads orderList.get(0) depends on that
     * response having arrived.
     */
    protected void loadOrder() {
        orderList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getIntExtra("orderId", 0);
            if (intent.hasExtra("paylist")) {
                payList = intent.getParcelableArrayListExtra("paylist");
            }
        }
        showLoadingMessage("正在获取数据");
        Map<String, Object> map = new HashMap<>();
        map.put("appName", "order");
        map.put("action", "getorderinfo");
        map.put("orderId", orderId);
        // user is non-null here because onStart calls this method only after a user was loaded.
        map.put("uid", user.getUser_id());
        ApiLoader.newAPI().getOrderById(map).enqueue(new OrderFetchCallback(this));
    }

    protected void showErrorState() {
        ((ImageView) findViewById(R.id.img_payment_error_state)).setImageResource(R.mipmap.pic_lose);
        ((TextView) findViewById(R.id.payment_error_hint)).setText(R.string.payment_error_hint);
        ((TextView) findViewById(R.id.txt_payment_error_payTip)).setText("应支付：");
        findViewById(R.id.rl_payment_error_btn1).setVisibility(View.GONE);
        TextView btn = (TextView) findViewById(R.id.txt_payment_error_btn2);
        btn.setText("重新支付");
        btn.setOnClickListener(this);

        if (payList != null) {
            for (PayListInfo info : payList) {
                // Codes without a mapped button are skipped.
                if (PAYMENT_CODE_TO_VIEW_ID.get(info.getCode()) != null) {
                    findViewById(PAYMENT_CODE_TO_VIEW_ID.get(info.getCode())).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showOrder() {
        TextView txtOrderNo = (TextView) findViewById(R.id.txt_payment_error_orderNo);
        TextView txtOrderName = (TextView) findViewById(R.id.txt_payment_error_orderName);
        TextView txtOrderPhone = (TextView) findViewById(R.id.txt_payment_error_orderPhone);
        TextView txtOrderAddr = (TextView) findViewById(R.id.txt_payment_error_orderAddr);
        TextView txtOrderMoney = (TextView) findViewById(R.id.txt_payment_error_money);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.re_payment_layout_payment);
        // Only the first order drives the payment code, contact and address fields. Its code also
        // seeds the paymentCode field that retry uses.
        Order order = orderList.get(0);
        paymentCode = order.getPayment_code();
        txtOrderName.setText(getString(R.string.payment_order_name, order.getConsignee()));
        txtOrderPhone.setText(getString(R.string.payment_order_phone, order.getMobile()));
        txtOrderNo.setText(getString(R.string.payment_order_number, buildOrderNumberText()));
        txtOrderAddr.setText(getString(R.string.payment_order_address, order.getRegion_name() + order.getAddress()));
        txtOrderMoney.setText(CommonUtil.formatDecimal(order.getOrder_amount()));

        // On the first call no listener is attached yet when this button is checked, so the
        // initial selection does not pass through ErrorCheckedChangeListener.
        radioGroup.check(PAYMENT_CODE_TO_VIEW_ID.get(order.getPayment_code()));
        findViewById(PAYMENT_CODE_TO_VIEW_ID.get(order.getPayment_code())).setVisibility(View.VISIBLE);
        radioGroup.setOnCheckedChangeListener(new ErrorCheckedChangeListener(this));
    }

    /**
     * Joins every order number with a dash by appending a dash after each one and then deleting
     * the last character. For example, A1 and A2 give "A1-A2-" and then "A1-A2". It expects at
     * least one order.
     */
    private String buildOrderNumberText() {
        StringBuilder sb = new StringBuilder();
        for (Order order : orderList) {
            sb.append(order.getOrder_sn()).append("-");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart, so the saved list replaces the empty list that
        // loadOrder just created until the new fetch answers.
        orderList = (List<Order>) savedInstanceState.getSerializable("orderList");
        orderId = savedInstanceState.getInt("orderId");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast requires the list instance to be Serializable; otherwise it throws
        // ClassCastException.
        outState.putSerializable("orderList", (Serializable) orderList);
        outState.putInt("orderId", orderId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the order is fetched again and the failed
        // state is redrawn each time.
        user = UserStorage.loadUser();
        if (user == null) {
            ToastUtil.show("登录信息失效");
            finish();
        } else {
            loadOrder();
            // Runs right after the request is queued, before any response, because it depends only
            // on views and payList.
            showErrorState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        orderList = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Retry passes the paymentCode field, which showOrder seeds from the order.
        switch (v.getId()) {
            case R.id.txt_payment_error_btn2:
                changePaymentWay(paymentCode);
                break;
        }
    }

    /**
     * Joins order numbers with a dash placed only between entries. For example, A1, A2, A3 give
     * "A1-A2-A3", and an empty list gives an empty string. The result is the trade number for both
     * Alipay and WeChat Pay.
     */
    private String joinOrderSns() {
        StringBuilder sb = new StringBuilder();
        String splitter = "-";
        for (int i = 0; i < orderList.size(); i++) {
            sb.append(orderList.get(i).getOrder_sn());
            if (i + 1 < orderList.size()) {
                sb.append(splitter);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the pay_result string from the returned extras and compares it ignoring case.
        // success opens the success screen and closes this one, while fail and cancel only show a
        // toast. Any other value, or missing extras, is ignored.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String result = extras.getString("pay_result");
                if (result != null) {
                    if (result.equalsIgnoreCase("success")) {
                        navigateToSuccess();
                        finish();
                    } else if (result.equalsIgnoreCase("fail")) {
                        ToastUtil.show("支付失败.");
                    } else if (result.equalsIgnoreCase("cancel")) {
                        ToastUtil.show("支付取消.");
                    }
                }
            }
        }
    }

    /**
     * Returns the "tn" field of a JSON string, or null when the text is not valid JSON or lacks
     * that key, since getString throws JSONException for a missing key.
     */
    private String parseTradeNo(String data) {
        String tradeNo = null;
        try {
            JSONObject json = new JSONObject(data);
            tradeNo = json.getString("tn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tradeNo;
    }

    private void startWechatPay() {
        // The user cannot dismiss this dialog; onPayResult closes it.
        progressDialog = new MaterialDialog.Builder(this)
                .content("正在调用微信支付")
                .progress(true, 0)
                .widgetColorRes(R.color.red)
                .cancelable(false)
                .show();
        // amount in fen, rounded, as the other two pay screens send it
        int totalFee = (int) Math.round(getTotalAmount() * 100);
        WeChatPayRequest request = new WeChatPayRequest(this);
        // Sends the dash-joined order numbers and a whole-number fee string. For example, orders
        // of 25.5 and 10 give "3550".
        request.sendPayRequest(joinOrderSns(), String.valueOf(totalFee));
        WeChatApi.register(this);
    }

    /**
     * Adds every order's amount as a double; an empty list gives 0.0.
     */
    private double getTotalAmount() {
        double amount = 0.0;
        for (Order o : orderList) {
            amount += o.getOrder_amount();
        }
        return amount;
    }

    /**
     * retCode equal to RESULT_SUCCESS means paid. A code of -2 with an empty message gets the
     * localized user-cancel text. The toast is shown in every case, including success after finish
     * has been called.
     */
    public void onPayResult(int retCode, String retMsg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (retCode == RESULT_SUCCESS) {
            navigateToSuccess();
            finish();
        } else if (retCode == -2 && TextUtils.isEmpty(retMsg)) {
            retMsg = getString(R.string.payment_canceled_by_user);
        }
        ToastUtil.show(retMsg);
    }

    /**
     * Builds the order string from the joined order numbers as trade number, a subject prefixed
     * with the order_sn text, the fixed body text and the total, with Locale.US keeping a dot as
     * the decimal separator. It then hands the string to ErrorPayThread. Any exception is only
     * printed, so no payment starts and the user sees no message.
     */
    private void startAlipayPay() {
        try {
            // The amount is sent with two decimals, e.g. 25.5 becomes "25.50".
            String orderInfo = new AlipayOrderBuilder().build(joinOrderSns(),
                    getString(R.string.order_sn) + joinOrderSns(),
                    getString(R.string.wine_android_order_body),
                    String.format(Locale.US, "%.2f", getTotalAmount()));

            new ErrorPayThread(this, orderInfo).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the first order's stored method with the paymentCode field. If they differ, the
     * server is asked to change it, and payment starts only from that request's success callback.
     * Otherwise payment starts at once. onClick passes that same field as the argument, so both
     * paths dispatch the current selection.
     */
    private void changePaymentWay(final String paymentCode) {
        String orgPaymentCode = orderList.get(0).getPayment_code();
        if (!TextUtils.equals(orderList.get(0).getPayment_code(), this.paymentCode)) {
            Map<String, Object> map = new HashMap<>();
            map.put("appName", "order");
            map.put("action", "modifypayment");
            map.put("uid", user.getUser_id());
            map.put("paycode", this.paymentCode);
            map.put("orderId", orderId);

            ApiLoader.newAPI().modifyOrderPayway(map).enqueue(new PaymentModifyCallback(this, paymentCode));
        } else {
            dispatchPayment(this.paymentCode);
        }
    }

    /**
     * bank and cod start no payment here and only close the screen; an unlisted code does nothing.
     */
    private void dispatchPayment(String paymentCode) {
        switch (paymentCode) {
            case "alipay":
                startAlipayPay();
                break;
            case "weixin":
                startWechatPay();
                break;
            case "bank":
                finish();
                break;
            case "cod":
                finish();
                break;
        }
    }

    /**
     * Fills the bundle that PaymentSuccessActivity reads. The identity fields come from the first
     * order, but amount is the total over all orders as Double text, so 25.5 becomes "25.5".
     */
    final void navigateToSuccess() {
        Order order = orderList.get(0);
        Bundle bundle = new Bundle();
        bundle.putString("prompt", getString(R.string.payment_success_hint));
        bundle.putInt("orderid", order.getOrder_id());
        bundle.putString("orderSN", order.getOrder_sn());
        bundle.putString("cname", order.getBuyer_name());
        bundle.putString("cemail", order.getBuyer_email());
        bundle.putString("caddress", order.getRegion_name() + order.getAddress());
        bundle.putString("amount", getTotalAmount() + "");
        PaymentSuccessActivity.start(this, bundle);
    }

    /**
     * Holds the activity weakly. On success it replaces orderList with the server result and draws
     * it; if the activity has been collected, the result is dropped.
     */
    private class OrderFetchCallback extends BaseCallback<Result<Order>> {
        private WeakReference<PaymentErrorActivity> activityRef;

        public OrderFetchCallback(PaymentErrorActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void doResponse() {
            // Dismisses the indicator shown by loadOrder.
            hideLoading();
        }

        @Override
        public void success(Result<Order> orderResult, Retrofit retrofit) {
            PaymentErrorActivity activity = activityRef.get();
            if (activity != null) {
                activity.orderList = orderResult.getResult();
                activity.showOrder();
            }
        }
    }

    /**
     * Carries the code chosen at retry time and starts that payment only once the server accepts
     * the change. Its doResponse does nothing because no indicator was shown for this request.
     */
    private class PaymentModifyCallback extends BaseCallback<Result> {
        private final String paymentCode;
        private WeakReference<PaymentErrorActivity> activityRef;

        public PaymentModifyCallback(PaymentErrorActivity activity, String paymentCode) {
            super();
            this.activityRef = new WeakReference<>(activity);
            this.paymentCode = paymentCode;
        }

        @Override
        protected void doResponse() {
        }

        @Override
        public void success(Result orderResult, Retrofit retrofit) {
            PaymentErrorActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchPayment(this.paymentCode);
            }
        }
    }
}
