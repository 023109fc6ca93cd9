/*
 * Shows the paid state of an order in the same layout the failed screen uses, with a success
 * image, the prompt from the launch bundle and the payment choices hidden. onCreate reads the
 * bundle, registers with EventBus, fills the static texts and requests the order by id. The order
 * fields are drawn when an OrderEvent reaches the main-thread subscriber. onDestroy cancels the
 * request and unregisters the subscriber. Two buttons open the order detail or return to the main
 * screen.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.call.OrderCallback;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.event.OrderEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.Params;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.CommonUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.main.MainActivity;
import b2b.wine9.com.wineb2b.view.mine.OrderDetailActivity;

import retrofit.Call;

/**
 * Describe : 支付成功订单页面
 */
public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener {
    private String prompt;
    private Bundle orderInfo;
    private int orderId;
    /**
     * Kept so that onDestroy can cancel a request still in flight.
     */
    private Call<Result<Order>> orderCall;

    /**
     * The whole bundle travels as one extra under "orderinfo"; only prompt and orderid are read
     * from it here.
     */
    public static void start(Context activity, Bundle bundle) {
        Intent it = new Intent(activity, PaymentSuccessActivity.class);
        it.putExtra("orderinfo", bundle);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_error_activity);
        setupActionBar();
        // parseIntent registers the subscriber and sets orderId, so it must run before loadOrder
        // sends the request.
        parseIntent();
        initViews();
        loadOrder();
    }

    private void loadOrder() {
        showLoadingMessage("正在获取订单信息");
        // orderId is 0 when the bundle lacked it.
        orderCall = ApiLoader.newAPI().getOrderById(new Params.Builder().getOrderById(UserStorage.getUserId(), orderId));
        orderCall.enqueue(new OrderCallback<>(this));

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
     * Without the orderinfo extra, prompt stays null, which gives an empty hint, and orderId stays
     * 0. A bundle without a prompt key falls back to the success hint string.
     */
    protected void parseIntent() {
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("orderinfo")) {
            orderInfo = intent.getBundleExtra("orderinfo");
        }

        if (orderInfo != null) {
            prompt = orderInfo.getString("prompt", getString(R.string.payment_success_hint));
            orderId = orderInfo.getInt("orderid");
        }
    }

    public void initViews() {
        ((ImageView) findViewById(R.id.img_payment_error_state)).setImageResource(R.mipmap.pic_over);
        ((TextView) findViewById(R.id.payment_error_hint)).setText(prompt);
        ((TextView) findViewById(R.id.txt_payment_error_payTip)).setText("实支付：");
        // Hides the payment method group that the failed screen shows.
        findViewById(R.id.ll_payment_error_payment).setVisibility(View.GONE);
        TextView btnOrderDetail = (TextView) findViewById(R.id.txt_payment_error_btn1);
        TextView btnHome = (TextView) findViewById(R.id.txt_payment_error_btn2);
        btnOrderDetail.setText("订单详情");
        btnHome.setText("再去逛逛");

        btnOrderDetail.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orderCall != null) {
            orderCall.cancel();
        }
        // Pairs with the register call in parseIntent.
        EventBus.getDefault().unregister(this);
    }

    private void goHome() {
        finish();
        // The current screen is finished before MainActivity is started, so back navigation does
        // not return here.
        startActivity(new Intent(this, MainActivity.class));
    }

    private void openOrderDetail() {
        OrderDetailActivity.start(this, orderId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_payment_error_btn1:
                openOrderDetail();
                break;
            case R.id.txt_payment_error_btn2:
                goHome();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * EventBus订阅：收到订单后显示订单信息
     */
    public void onEventMainThread(OrderEvent orderEvent) {
        // EventBus delivers onEventMainThread calls on the UI thread, so the views can be updated
        // directly.
        showOrderInfo(orderEvent.getOrder());
    }

    /**
     * Shows a single order's number and amount, unlike the failed screen, which joins all orders.
     * The amount is formatted and wrapped in the rmb_money string.
     */
    private void showOrderInfo(Order order) {
        TextView txtOrderNo = (TextView) findViewById(R.id.txt_payment_error_orderNo);
        TextView txtOrderName = (TextView) findViewById(R.id.txt_payment_error_orderName);
        TextView txtOrderPhone = (TextView) findViewById(R.id.txt_payment_error_orderPhone);
        TextView txtOrderAddr = (TextView) findViewById(R.id.txt_payment_error_orderAddr);
        TextView txtOrderMoney = (TextView) findViewById(R.id.txt_payment_error_money);
        txtOrderNo.setText(getString(R.string.payment_order_number, order.getOrder_sn()));
        txtOrderName.setText(getString(R.string.payment_order_name, order.getConsignee()));
        txtOrderPhone.setText(getString(R.string.payment_order_phone, order.getMobile()));
        txtOrderAddr.setText(getString(R.string.payment_order_address, order.getRegion_name() + order.getAddress()));
        txtOrderMoney.setText(getString(R.string.rmb_money, CommonUtil.formatDecimal(order.getOrder_amount())));
    }
}
