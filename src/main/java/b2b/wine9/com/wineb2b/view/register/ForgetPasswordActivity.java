/*
 * Handles the first step of password recovery. The user asks for an SMS code for a phone number
 * (action losepassword) and then submits that code (action checkverifycode). A 90-second countdown
 * on the send button blocks repeated requests. onDestroy saves the countdown to SharedPreferences
 * and restoreTimer resumes it in onCreate, so leaving and reopening the screen does not reset the
 * wait. Responses go to SendCodeCallback and VerifyCodeCallback; startTimer and the handler are
 * package-visible and are not called from inside this class.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

/**
 * 忘记密码
 * 
 * 
 */
public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	EditText phoneEdit;
	EditText codeEdit;
	private TextView sendCodeButton;
	private TextView nextButton;
	private VerifyCodeTimer verifyTimer;
	private User user;
	
	static final int MSG_CODE_SENT = 2222;
	static final int MSG_CODE_VERIFIED = 3333;
	
	Handler handler = new ForgetPasswordHandler(this);

	public static void start(Activity from) {
		Intent it = new Intent(from, ForgetPasswordActivity.class);
		from.startActivity(it);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fortget_password);
		initViews();
		// restoreTimer must run after initViews, because it writes to sendCodeButton.
		restoreTimer();
	}

	/**
	 * Resumes a countdown that was still running when the screen was last destroyed. The saved
	 * values are seconds left and the elapsedRealtime at exit. Example: 60 s were saved and 25 s
	 * have passed, so the timer restarts with 35 000 ms. If nothing was saved, both values are 0,
	 * and the button is simply enabled.
	 */
	private void restoreTimer() {
		// The preferences file name adds the simple class name, so this screen and
		// SetPasswordActivity keep separate countdowns even though they use the same keys.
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
		} else {
			verifyTimer = new VerifyCodeTimer((remainingSeconds - pastElapsedTime) * 1000,
					1000L);
			verifyTimer.start();
			sendCodeButton.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		if (verifyTimer != null) {
			// A countdown is saved only if more than one second is left. At 1 or 0 seconds nothing
			// is written, and any earlier saved values stay in the file.
			if (verifyTimer.remainingSeconds > 1) {
				SharedPreferences sp = getSharedPreferences(
						"b2b.wine9.com.wineb2b" + getClass().getSimpleName(),
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("register_timer", verifyTimer.remainingSeconds);
				// The exit mark uses elapsedRealtime rather than wall-clock time, so changing the
				// device clock cannot shorten or stretch the wait that restoreTimer computes.
				editor.putLong("register_timer_out", SystemClock.elapsedRealtime());
				editor.apply();
			}
			// Cancelling stops ticks that would otherwise keep writing to the button of a
			// destroyed screen.
			verifyTimer.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		codeEdit = (EditText) findViewById(R.id.edit_varify);

		sendCodeButton = (TextView) findViewById(R.id.btn_varify);
		sendCodeButton.setOnClickListener(this);

		nextButton = (TextView) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Counts down the wait on the send button and records the whole seconds left on each tick,
	 * which is the value onDestroy saves. The field stays 0 until the first tick.
	 */
	private class VerifyCodeTimer extends CountDownTimer {
		private long remainingSeconds;

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 35 400 ms left gives 35 seconds.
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
		// The wait is 90 000 ms with one tick per second. The button is disabled until onFinish
		// enables it again.
		verifyTimer = new VerifyCodeTimer(90000L, 1000L);
		verifyTimer.start();
		sendCodeButton.setEnabled(false);
	}

	private void sendCode() {
		// The request sends the phone under "name". If the format check fails, only a toast
		// appears.
		if (!ToastUtil.isPhoneNumber(phoneEdit.getText().toString())) {
			ToastUtil.show("请输入正确的手机号码");
		} else {
			showLoading();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("appName", "member");
			params.put("action", "losepassword");
			params.put("name", phoneEdit.getText().toString());
			ApiLoader.newAPI().findPassword(params)
					.enqueue(new SendCodeCallback(this));
		}
	}

	/**
	 * The phone is checked first and the code second, so only the first problem found is shown.
	 * The code itself only has to be non-empty.
	 */
	private void submitCode() {
		if (!ToastUtil.isPhoneNumber(phoneEdit.getText().toString())) {
			ToastUtil.show("请输入正确的手机号码");
		} else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
			ToastUtil.show("请输入验证码");
		} else {
			showLoading();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("appName", "member");
			params.put("action", "checkverifycode");
			params.put("name", phoneEdit.getText().toString());
			params.put("vcode", codeEdit.getText().toString());
			ApiLoader.newAPI().varifyMessage(params)
					.enqueue(new VerifyCodeCallback(this));
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_varify:
			sendCode();
			break;
		case R.id.btn_next:
			submitCode();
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
