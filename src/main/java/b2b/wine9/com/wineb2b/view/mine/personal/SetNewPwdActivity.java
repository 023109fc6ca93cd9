/*
 * Lets a signed-in user change the password by entering the old one and the new one twice. The
 * finish button runs attemptChangePassword, which checks the fields in order and stops at the
 * first failure with a toast or a shake. Once every check passes, it shows the loading indicator
 * and sends a modifypassword request with the stored user's id. SetPasswordCallback hides the
 * indicator and, on success, messages handler so that SetPasswordHandler closes the screen.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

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
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

/**
 * 设置新密码, 输入旧密码
 */
public class SetNewPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit;

    private EditText rePasswordEdit;

    private EditText oldPasswordEdit;

    private TextView finishButton;

    /**
     * Message code sent by SetPasswordCallback and handled by SetPasswordHandler as "close this
     * screen".
     */
    static final int finishMessageWhat = 3333;

    public static void start(Activity from) {
        from.startActivity(new Intent(from, SetNewPwdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_pwd);
        initViews();
    }

    private void initViews() {
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        rePasswordEdit = (EditText) findViewById(R.id.edit_repassword);
        oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
        finishButton = (TextView) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
    }

    /**
     * Checks run in this order: old password, new password, confirmation, then equality; lengths
     * are counted after trimming, so 6 to 20 characters not counting surrounding spaces.
     */
    private void attemptChangePassword() {
        String orginalPwd = oldPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(orginalPwd)) {
            ToastUtil.show("请输入旧密码密码");
            return;
        }
        String newPwd = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            passwordEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            ToastUtil.show("为了您账户的安全，请控制密码长度为6到20之间");
            return;
        }
        String rePassword = rePasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(rePassword) || rePassword.length() < 6 || rePassword.length() > 20) {
            ToastUtil.show("请输入正确的确认密码");
            return;
        }
        // Equality is tested on the untrimmed texts, so a new password of "abc123 " and a
        // confirmation of "abc123" both pass the length checks (6 after trimming) but differ here,
        // and the mismatch toast is shown.
        String rePasswordText = rePasswordEdit.getText().toString();
        String passwordText = passwordEdit.getText().toString();
        if (!rePasswordText.equals(passwordText)) {
            ToastUtil.show("新密码不一致");
            return;
        }
        // 提交设置密码请求
        SetNewPwdActivity.this.showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "member");
        params.put("action", "modifypassword");
        // The stored user is dereferenced directly, so this screen expects a user to be stored.
        params.put("uid", UserStorage.loadUser().getUser_id());
        params.put("oldpassword", orginalPwd);
        // The trimmed new password is the one that gets sent.
        params.put("newpassword", newPwd);
        // The callback only signals the handler; the activity finishes on the main thread when
        // message finishMessageWhat arrives.
        ApiLoader.newAPI().editPassword(params).enqueue(new SetPasswordCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                attemptChangePassword();
                break;
        }
    }

    /**
     * Built as the activity is constructed, on the main thread, so the callback's message is
     * handled there.
     */
    Handler handler = new SetPasswordHandler(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
