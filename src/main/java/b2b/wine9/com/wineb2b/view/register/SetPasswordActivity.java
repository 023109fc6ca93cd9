/*
 * Handles the registration step for a phone number passed in from the previous screen. When no
 * saved countdown is still running, it requests an SMS code on entry. The user then types the code
 * and the password twice, and a register request is sent. Replies go to SetPasswordCallback
 * (sending the code), LoginUserCallback (registering) and SaveUserCallback (loading user info).
 * Package classes reach the private fetchUserInfo through requestUserInfo, and showSuccessDialog
 * decides between an invite hint and the level screen. The countdown is saved and restored as in
 * ForgetPasswordActivity, under a file name of its own, and any AfterAuthEvent closes the screen.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.AfterAuthEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.Params;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

/**
 * 注册设置密码
 * 
 * 
 */
public class SetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private String inviteCode;
	private EditText passwordEdit;
	private EditText repasswordEdit;
	private EditText codeEdit;
	private TextView finishButton;
	private TextView sendCodeButton;
	private TextView phoneLabel;

	private String phone;
	User user;
	boolean isInvite;

	private VerifyCodeTimer verifyTimer;
	
	static final int MSG_CODE_SENT = 2222;
	static final int MSG_USER_CREATED = 3333;
	
	Handler handler = new SetPasswordHandler(this);

	// Lets the response callbacks of this package trigger the private user info request
	static void requestUserInfo(SetPasswordActivity activity, String userId) {
		activity.fetchUserInfo(userId);
	}

	public static void start(Activity from, String phone,
			boolean isInvite, String inviteCode) {
		Intent it = new Intent(from, SetPasswordActivity.class);
		it.putExtra("phone", phone);
		it.putExtra("isInvite", isInvite);
		it.putExtra("invite", inviteCode);
		from.startActivity(it);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		EventBus.getDefault().register(this);
		initViews();
		// restoreTimer must come after initViews, because it uses sendCodeButton and may call
		// sendCode, which reads phone.
		restoreTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (verifyTimer != null) {
			// Only more than one second left is saved, together with an elapsedRealtime mark that
			// restoreTimer subtracts later.
			if (verifyTimer.remainingSeconds > 1) {
				SharedPreferences sp = getSharedPreferences(
						"b2b.wine9.com.wineb2b" + getClass().getSimpleName(),
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("register_timer", verifyTimer.remainingSeconds);
				editor.putLong("register_timer_out", SystemClock.elapsedRealtime());
				editor.apply();
			}
			verifyTimer.cancel();
		}
	}

	/**
	 * Unlike the recovery screen, if no countdown is still running, the code is requested at once.
	 * If a countdown is still running, no new code is sent and only the timer resumes.
	 */
	private void restoreTimer() {
		SharedPreferences sp = getSharedPreferences("b2b.wine9.com.wineb2b"
				+ getClass().getSimpleName(), MODE_PRIVATE);
		long remainingSeconds = sp.getLong("register_timer", 0);
		long pastElapsedTime = sp.getLong("register_timer_out", 0);
		// 除去上次退出到本次进入的间隔时间（秒）; a mark saved before a reboot lies ahead of the
		// clock, and that countdown is over.
		pastElapsedTime = (SystemClock.elapsedRealtime() - pastElapsedTime) / 1000;
		if (pastElapsedTime < 0 || pastElapsedTime >= remainingSeconds) {
			sendCodeButton.setText(R.string.get_verifycode);
			sendCodeButton.setEnabled(true);
			// On a first visit both stored values default to 0, so the elapsed seconds (at least
			// 0) are at least the remaining 0 and a code is sent. With 60 seconds saved and 70
			// seconds passed, the same branch runs.
			sendCode();
		} else {
			verifyTimer = new VerifyCodeTimer((remainingSeconds - pastElapsedTime) * 1000,
					1000L);
			verifyTimer.start();
			sendCodeButton.setEnabled(false);
		}
	}

	private void initViews() {
		isInvite = getIntent().getBooleanExtra("isInvite", false);
		inviteCode = getIntent().getStringExtra("invite");

		passwordEdit = (EditText) findViewById(R.id.edit_password);
		repasswordEdit = (EditText) findViewById(R.id.edit_repassword);
		codeEdit = (EditText) findViewById(R.id.edit_varify);

		finishButton = (TextView) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);

		sendCodeButton = (TextView) findViewById(R.id.btn_varify);
		sendCodeButton.setOnClickListener(this);

		phone = getIntent().getStringExtra("phone");

		phoneLabel = (TextView) findViewById(R.id.txt_phone);
		phoneLabel.setText(phone);
	}

	private class VerifyCodeTimer extends CountDownTimer {
		private long remainingSeconds;

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			remainingSeconds = millisUntilFinished / 1000;
			sendCodeButton.setText(getString(R.string.register_captcha_timer,
					remainingSeconds));
		}

		@Override
		public void onFinish() {
			sendCodeButton.setText(R.string.get_verifycode);
			sendCodeButton.setEnabled(true);
		}
	}

	final void startTimer() {
		verifyTimer = new VerifyCodeTimer(90000L, 1000L);
		verifyTimer.start();
		sendCodeButton.setEnabled(false);
	}

	/**
	 * The phone is not checked here; it is the Intent value, sent under "mobile". This method does
	 * not start the countdown; startTimer is a separate, package-visible method.
	 */
	private void sendCode() {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appName", "member");
		params.put("action", "sendverifycode");
		params.put("mobile", phone);
		ApiLoader.newAPI().sendVerifyCode(params)
				.enqueue(new SetPasswordCallback(this));
	}

	/**
	 * The code only has to be non-empty. The password rules then match the reset screen: not
	 * empty, 6 to 20 characters, and a confirmation of the same length range that equals the
	 * password. The messages come from string resources.
	 */
	private void submitRegister() {
		if (TextUtils.isEmpty(codeEdit.getText().toString())) {
			ToastUtil.show(getString(R.string.please_input_varifycode));
		} else {
			String password = passwordEdit.getText().toString();

			if (TextUtils.isEmpty(password)) {
				passwordEdit.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.shake));
			} else if (password.length() < 6 || password.length() > 20) {
				ToastUtil.show(getString(R.string.psw_rules_hint));
			} else if (TextUtils.isEmpty(repasswordEdit.getText().toString())
					|| repasswordEdit.getText().toString().length() < 6
					|| repasswordEdit.getText().toString().length() > 20) {
				ToastUtil.show(getString(R.string.please_check_your_psw));
			} else if (!repasswordEdit.getText().toString()
					.equals(passwordEdit.getText().toString())) {
				ToastUtil.show(getString(R.string.twice_psw_wrong));
			} else {
				showLoading();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("appName", "member");
				params.put("action", "register");
				params.put("mobile", phone);
				params.put("code", codeEdit.getText().toString());
				params.put("password", password);
				// TextUtils.isEmpty treats null and "" alike, so in both cases the inviteCode key
				// is left out of the request.
				if (!TextUtils.isEmpty(inviteCode)) {
					params.put("inviteCode", inviteCode);
				}
				ApiLoader.newAPI().regisger(params)
						.enqueue(new LoginUserCallback(this));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_varify:
			sendCode();
			break;
		case R.id.btn_finish:
			submitRegister();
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

	/**
	 * For invited users it shows a hint whose button is handled by SetPasswordMainListener.
	 * Otherwise it opens SetUserLevelActivity with the package-visible user field and isRegister
	 * set to true, which shows the skip menu there.
	 */
	final void showSuccessDialog() {
		if (isInvite) {
			new AlertDialog.Builder(SetPasswordActivity.this)
					.setMessage(R.string.invite_register_success_hint)
					.setPositiveButton(R.string.yes_i_know,
							new SetPasswordMainListener(this))
					.show();
		} else {
			SetUserLevelActivity.start(this, user, true);
		}
	}

	/**
	 * The request parameters come from Params.Builder for the given id, and the reply goes to
	 * SaveUserCallback.
	 */
	private void fetchUserInfo(String userId) {
		showLoading();
		ApiLoader.newAPI()
				.getUserInfoById(new Params.Builder().getUserInfoById(userId))
				.enqueue(new SaveUserCallback(this));
	}

	public void onEventMainThread(AfterAuthEvent event) {
		finish();
	}

}
