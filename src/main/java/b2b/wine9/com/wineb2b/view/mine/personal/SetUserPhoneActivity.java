/*
 * Proves the user owns the current phone number before moving on to ResetUserPhoneActivity. On
 * creation it shows the stored number, sends the user to login if no user is stored, and otherwise
 * either resumes a countdown saved by an earlier instance or asks at once for a new code. The
 * get-code button requests a code, and the next menu item submits the typed code. Replies come
 * back through the callbacks, which post sendCodeMessage or finishMessage to handler, so
 * SetPhoneHandler calls startCountdown or goToResetPhone.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;

import java.util.HashMap;

/**
 * 设置新号码1, 验证当前手机号码
 */
public class SetUserPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneText;

    private EditText verifyCodeEdit;

    private TextView getCodeButton;
    /**
     * Replaced each time a countdown starts; its remainingSeconds is what onDestroy persists.
     */
    private CaptchaCountdownTimer countDownTimer;

    /**
     * Set by loadUser; sendVerifyCode reads its phone and id, so it must be non-null there.
     */
    private User user;

    /**
     * Sent by SendVerifyCodeCallback and VerifyCodeCallback; SetPhoneHandler dispatches on
     * them.
     */
    static final int sendCodeMessage = 2222;
    static final int finishMessage = 3333;

    public static void start(Activity from) {
        from.startActivity(new Intent(from, SetUserPhoneActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_phone);
        initViews();
        // Without a stored user loadUser sends the screen to login, and no code is asked for.
        loadUser();
        if (user != null) {
            restoreCountdown();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_user_phone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 恢复计时秒数
     */
    private void restoreCountdown() {
        // One preferences file per activity class, named from the class's simple name; onDestroy
        // writes to the same file.
        SharedPreferences prefs = getSharedPreferences("b2b.wine9.com.wineb2b" + this.getClass().getSimpleName(), MODE_PRIVATE);
        // With nothing saved, both values read 0, so tickDuration is the seconds since boot, which
        // is never below a timerTick of 0; the first branch runs and a fresh code is requested.
        long timerTick = prefs.getLong(TIMER_KEY, 0);
        long timerLastTick = prefs.getLong(TIMER_OUT_KEY, 0);
        // Elapsed whole seconds since onDestroy stored the timer. elapsedRealtime resets on
        // reboot, which makes this negative; the countdown saved before the reboot is over.
        long tickDuration = (SystemClock.elapsedRealtime() - timerLastTick) / 1000;
        //恢复倒计时
        //如果倒计时结束
        if (tickDuration < 0 || tickDuration >= timerTick) {
            getCodeButton.setText(R.string.get_verifycode);
            getCodeButton.setEnabled(true);
            sendVerifyCode();
        } else {
            //继续计时
            long elapse = (timerTick - tickDuration) * 1000;
            // Example: 45 seconds saved at 100,000 ms and reopened at 120,000 ms gives
            // tickDuration 20, so the timer resumes with 25,000 ms and the button stays disabled.
            countDownTimer = new CaptchaCountdownTimer(elapse, 1000);
            countDownTimer.start();
            getCodeButton.setEnabled(false);
        }
    }

    //countdown key for time out
    public static final String TIMER_KEY = "register_timer";
    public static final String TIMER_OUT_KEY = "register_timer_out";

    @Override
    protected void onDestroy() {
        // State is written only with more than one second left; otherwise the file keeps whatever
        // an earlier instance wrote.
        if (countDownTimer != null && countDownTimer.remainingSeconds > 1) {
            SharedPreferences.Editor edit = getSharedPreferences("b2b.wine9.com.wineb2b" + this.getClass().getSimpleName(), MODE_PRIVATE).edit();
            edit.putLong(TIMER_KEY, countDownTimer.remainingSeconds);
            // elapsedRealtime counts from boot, so changes to the wall clock do not shift the
            // resume point.
            edit.putLong(TIMER_OUT_KEY, SystemClock.elapsedRealtime());
            edit.apply();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called from onCreate and again by SetPhoneHandler after each code is sent, refreshing user
     * from storage; if no user is stored, it closes this screen, opens login and shows a hint.
     */
    final void loadUser() {
        this.user = UserStorage.loadUser();
        if (this.user == null) {
            this.finish();
            LoginActivity.start(this);
            ToastUtil.show(this.getString(R.string.invalid_login_hint));
            return;
        }
    }

    private void initViews() {
        verifyCodeEdit = (EditText) findViewById(R.id.edit_varify);
        getCodeButton = (TextView) findViewById(R.id.btn_varify);
        getCodeButton.setOnClickListener(this);

        phoneText = (TextView) findViewById(R.id.txt_phone);
        User loaduser = UserStorage.loadUser();
        // Without a stored user the text stays empty; loadUser then sends the screen to login.
        if (loaduser != null) {
            phoneText.setText(loaduser.getPhone_mob());
        }
    }

    /**
     * Runs for 90 seconds with one-second ticks; CaptchaCountdownTimer.onFinish re-enables the
     * button.
     */
    final void startCountdown() {
        //开启计时器
        countDownTimer = new CaptchaCountdownTimer(90 * 1000, 1000);
        countDownTimer.start();
        //变更按钮状态
        getCodeButton.setEnabled(false);
    }

    private void sendVerifyCode() {
        showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "member");
        // Uses the findPassword endpoint with the sendverifycode action, addressed to the number
        // and id of the loaded user.
        params.put("action", "sendverifycode");
        params.put("mobile", this.user.getPhone_mob());
        params.put("uid", this.user.getUser_id());
        ApiLoader.newAPI().findPassword(params).enqueue(new SendVerifyCodeCallback(this));
    }

    private void verifyCode() {
        // Emptiness is judged on the trimmed text, while the request below sends the field as
        // typed.
        String code = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            verifyCodeEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }
        showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "member");
        params.put("action", "checkverifycode");
        params.put("name", UserStorage.loadUser().getPhone_mob());
        params.put("vcode", verifyCodeEdit.getText().toString());
        ApiLoader.newAPI().varifyMessage(params).enqueue(new VerifyCodeCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_varify:
                sendVerifyCode();
                break;
        }
    }

    Handler handler = new SetPhoneHandler(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_setphone_next) {
            verifyCode();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the remaining time in whole seconds on the get-code button.
     */
    private class CaptchaCountdownTimer extends CountDownTimer {

        private long remainingSeconds;

        public CaptchaCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 89,400 ms left shows and stores 89.
            remainingSeconds = millisUntilFinished / 1000;
            getCodeButton.setText(getString(R.string.register_captcha_timer, remainingSeconds));
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.get_verifycode);
            getCodeButton.setEnabled(true);
        }

    }

    /**
     * Called once the server accepts the code; this screen finishes so back navigation skips it,
     * and the slide animations apply to the switch.
     */
    final void goToResetPhone() {
        ResetUserPhoneActivity.start(this);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
