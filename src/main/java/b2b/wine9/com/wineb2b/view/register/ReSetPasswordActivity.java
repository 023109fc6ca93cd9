/*
 * Handles the last step of password recovery. It takes the phone and verification code from the
 * launching Intent and checks the new password and its confirmation on the device. It then sends a
 * resetpassword request with phone, code and password, and the reply goes to
 * ResetPasswordCallback.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

/**
 * 忘记密码修改密码
 * 
 * 
 */
public class ReSetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText passwordEdit;
	private EditText repasswordEdit;
	private TextView finishButton;

	private String phone;
	private String vcode;
	
	static final int MSG_PASSWORD_RESET = 2222;
	
	Handler handler = new ResetPasswordHandler(this);

	/**
	 * The phone and vcode extras are not checked here or in initViews. If they are null, null
	 * values are put into the request map.
	 */
	public static void start(Activity from, String phone, String vcode) {
		Intent it = new Intent(from, ReSetPasswordActivity.class);
		it.putExtra("phone", phone);
		it.putExtra("vcode", vcode);
		from.startActivity(it);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initViews();
	}

	private void initViews() {
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		repasswordEdit = (EditText) findViewById(R.id.edit_repassword);

		finishButton = (TextView) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);

		phone = getIntent().getStringExtra("phone");
		vcode = getIntent().getStringExtra("vcode");
	}

	/**
	 * The checks run in order and stop at the first failure. An empty password makes its field
	 * shake. A length outside 6 to 20 shows a toast, and so does a confirmation that is empty or
	 * out of that range. Finally the two entries must match: for example "abc12" fails on length,
	 * while "abcdef" and "abcdeg" both pass the length checks but fail the match.
	 */
	private void submitPassword() {
		String password = passwordEdit.getText().toString();

		if (TextUtils.isEmpty(password)) {
			passwordEdit.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shake));
		} else if (password.length() < 6 || password.length() > 20) {
			ToastUtil.show("为了您账户的安全，请控制密码长度为6到20之间");
		} else if (TextUtils.isEmpty(repasswordEdit.getText().toString())
				|| repasswordEdit.getText().toString().length() < 6
				|| repasswordEdit.getText().toString().length() > 20) {
			ToastUtil.show("请输入正确的确认密码");
		} else if (!repasswordEdit.getText().toString()
				.equals(passwordEdit.getText().toString())) {
			ToastUtil.show("密码不匹配");
		} else {
			showLoading();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("appName", "member");
			params.put("action", "resetpassword");
			params.put("name", phone);
			params.put("vcode", vcode);
			// The first field's text is sent; the check above has just confirmed that it equals
			// the confirmation.
			params.put("password", password);
			ApiLoader.newAPI().reSetPassword(params)
					.enqueue(new ResetPasswordCallback(this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			submitPassword();
			break;
		default:
			break;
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

}
