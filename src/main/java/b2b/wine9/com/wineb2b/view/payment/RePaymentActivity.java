/*
 * Lets a user pay again for an existing order: it loads the order and the payment methods the
 * server offers, shows them with the current method preselected, and starts payment with the
 * chosen method. Loading is a chain: onStart fetches the order, OrderInfoCallback stores it in
 * orders and requests the pay list, and PayListCallback fills payTypes before showOrderInfo
 * renders. On submit, a changed method is first saved on the server through ModifyPayWayCallback,
 * and only then does payByMethod run. Alipay runs on RePaymentAlipayThread and reports through
 * paymentHandler, WeChat reports through onWxPayResult, and both reach paySuccess on success.
 */
package b2b.wine9.com.wineb2b.view.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.alipay.AlipayOrderBuilder;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.PayListInfo;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.wxapi.WeChatApi;
import b2b.wine9.com.wineb2b.wxapi.WeChatPayRequest;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 订单再支付
 */
public class RePaymentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in payWeixin and dismissed in onWxPayResult; it stays null until a WeChat payment
	 * has been started.
	 */
	private MaterialDialog loadingDialog;
	private TextView orderNoText;
	private TextView consigneeInfoText;
	private TextView priceText;
	private RadioGroup paymentGroup;
	private RadioButton alipayButton;
	private RadioButton wxButton;
	private RadioButton unionPayButton;
	private RadioButton codButton;
	private TextView submitButton;

	/**
	 * Filled from the server in OrderInfoCallback and kept across recreation by
	 * onSaveInstanceState; the first element supplies the current payment code, the consignee text
	 * and every field paySuccess passes on.
	 */
	private ArrayList<Order> orders;
	private String orderId;
	/**
	 * Maps payment code to display name; showOrderInfo makes a radio button visible only when its
	 * code is a key here.
	 */
	private Map<String, String> payTypes;
	private User user;
	private Dialog waitDialog = null;

	/**
	 * Built in a field initializer, so it runs on the thread that creates the activity; Alipay
	 * results posted from the worker thread are handled there.
	 */
	Handler paymentHandler = new RePaymentHandler(this);

	/**
	 * The order id travels as the "orderId" extra, which initData reads back.
	 */
	public static void start(Context ctx, String orderId) {
		Intent starter = new Intent(ctx, RePaymentActivity.class);
		starter.putExtra("orderId", orderId);
		ctx.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.re_payment);

		setupActionBar();

		initData();

		bindViews();

		bindListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The user is reloaded on every start, and the order and pay list are fetched again each
		// time; with no stored user nothing is fetched.
		user = UserStorage.loadUser();

		if (user != null) {
			Call<Result<Order>> call = ApiLoader.newAPI().getOrderById(buildOrderParams());
			call.enqueue(new OrderInfoCallback(this, orderId));
		}
	}

	private int currentUserId() {
		return user != null ? user.getUser_id() : 0;
	}

	protected void setupActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	protected  void initData() {

		user = UserStorage.loadUser();

		// Opening the login screen does not stop this activity, so setup continues with a null
		// user.
		if (user == null) {
			LoginActivity.start(this);
		}

		orders = new ArrayList<>();

		payTypes = new HashMap<>();

		orderId = getIntent().getStringExtra("orderId");

		waitDialog = ensureProgressDialog();
	}

	protected void bindViews() {

		orderNoText = (TextView) findViewById(R.id.re_payment_order_no);
		consigneeInfoText = (TextView) findViewById(R.id.re_payment_consignee_info);
		priceText = (TextView) findViewById(R.id.re_payment_order_price);
		paymentGroup = (RadioGroup) findViewById(R.id.re_payment_layout_payment);
		alipayButton = (RadioButton) findViewById(R.id.payment_alipay);
		wxButton = (RadioButton) findViewById(R.id.payment_wx);
		unionPayButton = (RadioButton) findViewById(R.id.payment_unmp);
		codButton = (RadioButton) findViewById(R.id.payment_default);
		submitButton = (TextView) findViewById(R.id.re_payment_submit);
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	/**
	 * A code other than the four listed leaves the radio group as it is.
	 */
	private void checkPaymentMethod(String payCode) {
		switch (payCode) {
			case "alipay":
				alipayButton.setChecked(true);
				break;
			case "weixin":
				wxButton.setChecked(true);
				break;
			case "bank":
				unionPayButton.setChecked(true);
				break;
			case "cod":
				codButton.setChecked(true);
				break;
		}
	}

	private void showOrderInfo() {
		try {
			checkPaymentMethod(orders.get(0).getPayment_code());

			// Each payment button is made visible only when the pay list offered its code.
			if (payTypes.containsKey("alipay")) {
				alipayButton.setVisibility(View.VISIBLE);
			}
			if (payTypes.containsKey("weixin")) {
				wxButton.setVisibility(View.VISIBLE);
			}
			if (payTypes.containsKey("bank")) {
				unionPayButton.setVisibility(View.VISIBLE);
			}
			if (payTypes.containsKey("cod")) {
				codButton.setVisibility(View.VISIBLE);
			}

			StringBuffer orderNoText = new StringBuffer().append(getString(R.string.order_sn))
					.append(joinOrderSn());
			this.orderNoText.setText(orderNoText.toString());

			StringBuffer consigneeInfo = new StringBuffer().append("收货人：")
					.append(orders.get(0).getConsignee()).append("\n").append("收货地址：").append(orders.get(0).getRegion_name())
					.append(orders.get(0).getAddress());
			consigneeInfoText.setText(consigneeInfo.toString());

			StringBuffer priceText = new StringBuffer();
			double orderPrice = 0;
			// The sum of all order amounts, formatted with two decimals, e.g. 12.5 and 7.25 give
			// 19.75, shown as "19.75", and 7 shows as "7.00".
			for (int i = 0; i < orders.size(); i++) {
				orderPrice += orders.get(i).getOrder_amount();
			}
			priceText.append(getString(R.string.order_price))
					.append(new DecimalFormat("#.00").format(orderPrice))
					.append(getString(R.string.price_unit));
			this.priceText.setText(priceText.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			ToastUtil.show(getString(R.string.server_error));
			finish();
			return;
		}
	}

	private Map<String, Object> buildOrderParams() {
		Map<String, Object> args = new HashMap<>();

		args.put("appName", "order");
		args.put("action", "getorderinfo");
		args.put("orderId", orderId);
		args.put("uid", user.getUser_id());

		return args;
	}

	/**
	 * Joins the order numbers with dashes, e.g. "A1" and "B2" give "A1-B2"; a single order gives
	 * no dash and an empty list gives an empty string.
	 */
	private String joinOrderSn() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orders.size(); i++) {
			sb.append(orders.get(i).getOrder_sn());

			if (i + 1 < orders.size()) {
				sb.append("-");
			}
		}
		return sb.toString();
	}

	/**
	 * Same joining rule as joinOrderSn, applied to order ids, e.g. ids 5 and 8 give "5-8".
	 */
	private String joinOrderId() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orders.size(); i++) {
			sb.append(orders.get(i).getOrder_id());

			if (i + 1 < orders.size()) {
				sb.append("-");
			}
		}
		return sb.toString();
	}

	private double totalAmount() {
		double amount = 0;

		for (int i = 0; i < orders.size(); i++) {
			amount += orders.get(i).getOrder_amount();
		}

		return amount;
	}

	/**
	 * 选中支付方式后提交
	 */
	private void submitPayment(String payWay) {
		// Compared with the first order's current code: when it differs, the server is updated
		// first and payment starts only from ModifyPayWayCallback.success.
		if (!TextUtils.equals(orders.get(0).getPayment_code(), payWay)) {
			// 先更新支付方式

			Map<String, Object> args = new HashMap<>();

			args.put("appName", "order");
			args.put("action", "modifypayment");
			args.put("uid", user.getUser_id());
			args.put("paycode", payWay);
			args.put("orderId", orderId);

			Call<Result> call = ApiLoader.newAPI().modifyOrderPayway(args);
			call.enqueue(new ModifyPayWayCallback(this, payWay));
		} else {
			payByMethod(payWay);
		}
	}

	/**
	 * Only Alipay and WeChat start a payment; "bank" and "cod" just close the screen.
	 */
	private void payByMethod(String payWay) {
		if (TextUtils.equals(payWay, "alipay")) {
			payAlipay();
		} else if (TextUtils.equals(payWay, "weixin")) {
			payWeixin();
		} else if (TextUtils.equals(payWay, "bank")) {
			finish();
		} else if (TextUtils.equals(payWay, "cod")) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reads a "pay_result" extra, compared case-insensitively; any other value, or a missing
		// extra, is ignored.
		if (data != null) {
			Bundle bundle=data.getExtras();
			if (bundle != null) {
				String payResult = bundle.getString("pay_result");
				if (payResult != null) {
					if(payResult.equalsIgnoreCase("success")) {
					   paySuccess();
					} else if(payResult.equalsIgnoreCase("fail")) {
					   ToastUtil.show("支付失败.");
					} else if(payResult.equalsIgnoreCase("cancel")) {
					   ToastUtil.show("支付取消.");
					}
				}
			}
		}
	}

	private String parseTradeNo(String response) {
		String tn = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			tn = jsonObject.getString("tn");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return tn;
	}

	private void payWeixin() {
		loadingDialog = new MaterialDialog.Builder(this)
				.content("正在调用微信支付")
				.progress(true, 0).widgetColorRes(R.color.red)
				.show();
		// amount in cents, rounded, as the summed double may fall just below the whole cent
		int amount = (int) Math.round(totalAmount() * 100);
		WeChatPayRequest request = new WeChatPayRequest(this);
		// The joined order numbers go out as the order identifier and the amount in cents as a
		// string.
		request.sendPayRequest(joinOrderSn(), String.valueOf(amount));
		WeChatApi.register(this);
	}

	public void onWxPayResult(int errCode, String errStr) {

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// On success paySuccess closes the screen, and errStr is still shown afterwards.
		if (errCode == 0) {
			paySuccess();
		} else if (errCode == -2 && TextUtils.isEmpty(errStr)) {
			errStr = getString(R.string.payment_canceled_by_user);
		}
		ToastUtil.show(errStr);
	}

	private void payAlipay() {
		// The amount goes out with two decimals, e.g. 19.75 gives "19.75" and 20 gives "20.00"; any
		// failure while building is only logged.
		try {
			String orderInfo = new AlipayOrderBuilder().build(joinOrderSn(),
					getString(R.string.order_sn) + joinOrderSn(),
					getString(R.string.wine_android_order_body),
					String.format(Locale.US, "%.2f", totalAmount()));
			// The pay call runs on its own thread, and its result comes back through
			// paymentHandler.
			new RePaymentAlipayThread(this, orderInfo).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All details handed to PaymentSuccessActivity come from the first order; finish removes this
	 * screen so back does not return to it.
	 */
	final void paySuccess() {
		Order order = orders.get(0);

		Bundle args = new Bundle();
		args.putString("prompt", getString(R.string.payment_success_hint));
		args.putInt("orderid", order.getOrder_id());
		args.putString("orderSN", order.getOrder_sn());
		args.putString("cname", order.getBuyer_name());
		args.putString("cemail", order.getBuyer_email());
		args.putString("caddress", order.getRegion_name() + order.getAddress());
		args.putString("amount", order.getOrder_amount() + "");
		PaymentSuccessActivity.start(this, args);
		finish();
	}

	@Override
	public void onBackPressed() {

		// Back closes the wait dialog first when it is showing and leaves the screen only on the
		// next press.
		if (waitDialog.isShowing()) {
			waitDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores what onSaveInstanceState stored under the same keys, so the order list survives
		// recreation without a new fetch.
		orders = (ArrayList<Order>) savedInstanceState.getSerializable("orderList");
		orderId = savedInstanceState.getString("orderId");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("orderList", orders);
		outState.putString("orderId", orderId);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops references to the dialog and the order data before the activity goes away.
		waitDialog = null;
		orderId = null;
		orders = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_payment_submit:
				String payCode = null;
				// Turns the checked radio button into the payment code that submitPayment and the
				// server use.
				switch (paymentGroup.getCheckedRadioButtonId()) {
					case R.id.payment_alipay:
						payCode = "alipay";
						break;
					case R.id.payment_wx:
						payCode = "weixin";
						break;
					case R.id.payment_unmp:
						payCode = "bank";
						break;
					case R.id.payment_default:
						payCode = "cod";
						break;
				}
				submitPayment(payCode);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar's home button closes the screen instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			finish();

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Holds the activity weakly, so a reply that arrives after it is gone does nothing.
	 */
	private class OrderInfoCallback extends BaseCallback<Result<Order>> {

		private WeakReference<RePaymentActivity> activityRef;
		private final String orderId;

		public OrderInfoCallback(RePaymentActivity ctx, String orderId) {
			activityRef = new WeakReference<>(ctx);
			this.orderId = orderId;
		}

		@Override
		protected void doResponse() {

		}

		@Override
		public void success(Result<Order> result, Retrofit retrofit) {
			RePaymentActivity ctx = activityRef.get();

			if (ctx != null) {

				Map<String, Object> args = new HashMap<>();
				args.put("appName", "order");
				args.put("action", "getpaylist");
				args.put("uid", ctx.currentUserId());
				args.put("cid", "");
				args.put("orderId", orderId);

				Call<Result<PayListInfo>> call = ApiLoader.newAPI().getPayList(args);
				call.enqueue(new PayListCallback(ctx));

				// orders is assigned after the pay-list request is queued; showOrderInfo reads it
				// only when that second reply arrives.
				ctx.orders = (ArrayList<Order>) result.getResult();
			}
		}
	}

	private class PayListCallback extends BaseCallback<Result<PayListInfo>> {

		private WeakReference<RePaymentActivity> activityRef;

		public PayListCallback(RePaymentActivity ctx) {
			activityRef = new WeakReference<>(ctx);
		}

		@Override
		protected void doResponse() {

		}

		@Override
		public void success(Result<PayListInfo> result, Retrofit retrofit) {
			RePaymentActivity ctx = activityRef.get();

			if (ctx != null) {
				for (PayListInfo info : result.getResult()) {
					// Keyed by code, so the reload on every onStart overwrites entries instead of
					// repeating them.
					ctx.payTypes.put(info.getCode(), info.getName());
				}
				ctx.showOrderInfo();
			}
		}
	}

	/**
	 * Payment with the new method starts only from success, after the server has accepted the
	 * change.
	 */
	private class ModifyPayWayCallback extends BaseCallback<Result> {

		private WeakReference<RePaymentActivity> activityRef;
		private final String payWay;

		public ModifyPayWayCallback(RePaymentActivity ctx, String payWay) {
			activityRef = new WeakReference<>(ctx);
			this.payWay = payWay;
		}

		@Override
		protected void doResponse() {

		}

		@Override
		public void success(Result result, Retrofit retrofit) {

			RePaymentActivity ctx = activityRef.get();

			if (ctx != null) {
				ctx.payByMethod(payWay);
			}
		}
	}
}
