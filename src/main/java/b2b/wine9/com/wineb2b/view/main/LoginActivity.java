/*
 * Account-and-password login screen that opens and closes with its own transitions. Links lead to
 * registration, password recovery and invite-code login. The login button validates both fields
 * and sends the request, leaving the response to LoginCallback. The activity closes itself
 * whenever an AfterAuthEvent reaches onEventMainThread, whichever screen raised it.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.event.AfterAuthEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.register.BindPhoneActivity;
import b2b.wine9.com.wineb2b.view.register.ForgetPasswordActivity;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE = 34343;
    private final String TAG = "LoginActivity";

    private ImageView closeButton;
    TextView loginButton;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView registerText;
    private TextView forgetText;
    private TextView inviteText;

    public static void start(Activity from) {
        Intent it = new Intent(from, LoginActivity.class);
        from.startActivity(it);
        // Called right after startActivity so the open animation applies to this transition.
        from.overridePendingTransition(R.anim.activity_open, R.anim.activity_no_action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Paired with unregister(this) in onDestroy, so the two calls bracket the activity's
        // lifetime.
        EventBus.getDefault().register(this);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish path, including the close button, the back key and AfterAuthEvent,
        // so the close animation is always used.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initViews runs on every resume and repeats the lookups. Each setOnClickListener call
        // replaces the earlier listener, so duplicate handlers do not pile up.
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.closebtn);
        closeButton.setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.account_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        loginButton = (TextView) findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(this);
        registerText = (TextView) findViewById(R.id.txt_register);
        registerText.setOnClickListener(this);
        forgetText = (TextView) findViewById(R.id.txt_forget);
        forgetText.setOnClickListener(this);
        inviteText = (TextView) findViewById(R.id.invite);
        inviteText.setOnClickListener(this);
    }

    private void attemptLogin() {
        // The account is checked before the password, so with both fields empty only the account
        // message appears. Both values are trimmed, and the trimmed values are what get sent.
        if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
            ToastUtil.show(getString(R.string.acc_empty));
            return;
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            ToastUtil.show(getString(R.string.pwd_empty));
            return;
        }
        // The button is disabled and relabelled while the request is out, which blocks repeat
        // taps. Nothing in this class enables it again; LoginCallback restores it when the
        // request ends.
        loginButton.setEnabled(false);
        loginButton.setText("登录中...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "login");
        params.put("username", accountEdit.getText().toString().trim());
        params.put("password", passwordEdit.getText().toString().trim());

        ApiLoader.newAPI().login(params).enqueue(new LoginCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closebtn:
                finish();
                break;
            case R.id.loginBtn:
                attemptLogin();
                break;
            case R.id.txt_register:
                BindPhoneActivity.start(this, false, null);
                break;
            case R.id.txt_forget:
                ForgetPasswordActivity.start(this);
                break;
            case R.id.invite:
                InviteLoginActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Any AfterAuthEvent closes this screen, including one raised from the register, recovery or
     * invite screens opened from here.
     */
    public void onEventMainThread(AfterAuthEvent event) {
        finish();
    }
}
