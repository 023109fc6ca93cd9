/*
 * Lets a user enter a phone number, checks its format on the device, and then asks the server
 * whether that number is already registered. The server's reply goes to a BindPhoneCallback. The
 * invite flag and invite code are read from the launching Intent and kept in fields. The screen is
 * registered on EventBus from onCreate until onDestroy, and it closes itself when an
 * AfterAuthEvent arrives.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.event.AfterAuthEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView nextButton;

	EditText phoneEdit;
	boolean isInvite;
	String inviteCode;

	static final int MSG_PHONE_FREE = 3333;
	static final int MSG_PHONE_REGISTERED = 444;
	
	Handler handler = new BindPhoneHandler(this);

	/**
	 * The extras are stored under the keys "isInvite" and "invite", and initViews reads them back
	 * with the same strings, so any rename must change both places. A null invite code is accepted
	 * and comes back as null.
	 */
	public static void start(Activity from, boolean isInvite,
							 String inviteCode) {
		Intent it = new Intent(from, BindPhoneActivity.class);
		it.putExtra("isInvite", isInvite);
		it.putExtra("invite", inviteCode);
		from.startActivity(it);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		// Without this registration onEventMainThread would never be delivered; onDestroy undoes
		// it.
		EventBus.getDefault().register(this);
		initViews();
	}

	private void initViews() {
		isInvite = getIntent().getBooleanExtra("isInvite", false);
		inviteCode = getIntent().getStringExtra("invite");

		phoneEdit = (EditText) findViewById(R.id.edit_phone);

		nextButton = (TextView) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
	}

	private void submitPhone() {
		// A badly formed number stops here with a toast, so no loading indicator is shown and no
		// request is sent.
		if (!ToastUtil.isPhoneNumber(phoneEdit.getText().toString())) {
			ToastUtil.show("请输入正确的手机号码");
		} else {
			showLoading();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("appName", "member");
			params.put("action", "checkregisteruser");
			params.put("name", phoneEdit.getText().toString());
			ApiLoader.newAPI().varifyPhone(params)
					.enqueue(new BindPhoneCallback(this));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			submitPhone();
			break;
		default:
			break;
		}
	}

	/**
	 * Warns that the number is already registered and offers a login button or a cancel button.
	 * The two buttons are handled by BindPhoneLoginListener and BindPhoneDismissListener.
	 */
	final void showRegisteredDialog() {
		new AlertDialog.Builder(BindPhoneActivity.this).setTitle("提示")
				.setMessage("当前手机号码已注册，您可以直接登录")
				.setPositiveButton("直接登录", new BindPhoneLoginListener(this))
				.setNegativeButton("取消", new BindPhoneDismissListener(this))
				.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Any AfterAuthEvent closes this screen, whatever the event carries.
	 */
	public void onEventMainThread(AfterAuthEvent event) {
		finish();
	}

}
