/*
 * Binds a new mobile number to the stored user in two steps. First a verification code is sent to
 * the typed number, then the number and code are submitted. Replies go to SendCodeCallback and
 * ModifyPhoneCallback. startTimer locks the send button behind a 90-second countdown. onDestroy
 * saves the seconds left along with the elapsed-clock time, and onCreate rebuilds the countdown
 * from them, so the lock outlasts closing and reopening the page.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import android.app.Activity;
import android.content.Context;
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
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

public class ResetUserPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView nextButton;
    private TextView sendCodeButton;
    EditText phoneEdit;
    private EditText codeEdit;

    /**
     * Built in the constructor around this activity; codeSentMessage and bindDoneMessage are the
     * message codes kept beside it.
     */
    Handler handler;
    /**
     * The running countdown, or null until one starts; onDestroy saves and cancels it.
     */
    private ResendCodeTimer timer;
    static final int codeSentMessage = 2222;
    static final int bindDoneMessage = 3333;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ResetUserPhoneActivity.class));
    }

    public ResetUserPhoneActivity() {
        handler = new ResetPhoneHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_user_phone);

        initViews();
        // Runs after initViews because it sets the send button's label and enabled state.
        restoreTimer();
    }

    @Override
    protected void onDestroy() {
        // Only a countdown with more than one second left is saved; at one second or less, nothing
        // is written.
        if (timer != null && timer.remainingSeconds > 1) {
            SharedPreferences prefs = getSharedPreferences("b2b.wine9.com.wineb2b" + this.getClass().getSimpleName(), Context.MODE_PRIVATE);
            // elapsedRealtime counts from boot including sleep, so the gap measured on restore
            // stays right even if the device slept in between.
            prefs.edit()
                    .putLong("register_timer", timer.remainingSeconds)
                    .putLong("register_timer_out", SystemClock.elapsedRealtime())
                    .apply();
        }
        if (timer != null) {
            // Cancelling stops further ticks from writing to the button of a page being destroyed.
            timer.cancel();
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
     * Rebuilds the countdown from saved values: 90 seconds saved, 30 passed, gives a 60-second
     * timer. If the wait has passed, the button is enabled again.
     */
    private void restoreTimer() {
        SharedPreferences prefs = getSharedPreferences("b2b.wine9.com.wineb2b" + this.getClass().getSimpleName(), Context.MODE_PRIVATE);
        // Both default to 0 when nothing was saved, so timeDistance is at least 0 and the enable
        // branch is taken.
        long remainingSeconds = prefs.getLong("register_timer", 0L);
        long startElapsed = prefs.getLong("register_timer_out", 0L);
        long currentElapsed = SystemClock.elapsedRealtime();
        // Whole seconds since save; integer division drops the remainder. A mark from before a
        // reboot lies ahead of the clock, and that wait is over.
        long timeDistance = (currentElapsed - startElapsed) / 1000;

        if (timeDistance < 0 || timeDistance >= remainingSeconds) {
            sendCodeButton.setText(R.string.get_verifycode);
            sendCodeButton.setEnabled(true);
        } else {
            // The remaining whole seconds are turned back into milliseconds for the new timer.
            timer = new ResendCodeTimer((remainingSeconds - timeDistance) * 1000, 1000);
            timer.start();
            sendCodeButton.setEnabled(false);
        }
    }

    final void startTimer() {
        // Ninety seconds in one-second ticks; each tick writes the whole seconds left into the
        // button label.
        timer = new ResendCodeTimer(90 * 1000L, 1000L);
        timer.start();
        sendCodeButton.setEnabled(false);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The format check is ToastUtil.isPhoneNumber; nothing is sent when it fails.
        if (!ToastUtil.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtil.show("请输入正确的手机号码");
        } else {
            // 获取手机短信验证码
            showLoading();
            HashMap<String, Object> params = new HashMap<>();
            params.put("appName", "member");
            params.put("action", "sendverifycode");
            params.put("mobile", phoneEdit.getText().toString());
            // The request carries the stored user's id along with the new number.
            params.put("uid", UserStorage.loadUser().getUser_id());
            ApiLoader.newAPI().sendVerifyCode(params)
                    .enqueue(new SendCodeCallback(this));
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone() {
        if (!ToastUtil.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtil.show("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
            ToastUtil.show("请输入验证码");
        } else {
            showLoading();
            HashMap<String, Object> params = new HashMap<>();
            params.put("appName", "member");
            params.put("action", "bindingmoblie");
            params.put("mobile", phoneEdit.getText().toString());
            params.put("code", codeEdit.getText().toString());
            params.put("uid", UserStorage.loadUser().getUser_id());
            // The number, code and user id go out together in one request.
            ApiLoader.newAPI().varifyMessage(params).
                    enqueue(new ModifyPhoneCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                bindPhone();
                break;
            case R.id.btn_varify:
                sendVerifyCode();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class ResendCodeTimer extends CountDownTimer {
        /**
         * Whole seconds left as of the last tick, read by onDestroy; it stays 0 until the first
         * tick.
         */
        private long remainingSeconds;

        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59,700 ms left shows as 59.
            remainingSeconds = millisUntilFinished / 1000;
            sendCodeButton.setText(ResetUserPhoneActivity.this.getString(R.string.register_captcha_timer, remainingSeconds));
        }

        @Override
        public void onFinish() {
            // When the countdown runs out, the button gets back its send label and is enabled
            // again.
            sendCodeButton.setText(R.string.get_verifycode);
            sendCodeButton.setEnabled(true);
        }
    }
}
