/*
 * Shows the stored user's name and mobile number, and opens screens that edit the name, phone,
 * password and store level. Both onCreate and onResume reload the stored user; when there is none,
 * they show a toast, start login and end the page. Otherwise onCreate binds the views and fills
 * them from storage, and each onResume asks the server for the user's info through
 * UserInfoCallback. refreshUserInfo reads storage rather than the user field, so it shows whatever
 * was saved last.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.register.SetUserLevelActivity;

import java.util.HashMap;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameText;
    private TextView phoneText;
    private RelativeLayout nameLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout pwdLayout;
    private RelativeLayout storeLayout;

    /**
     * Reloaded from storage on create and on each resume; initViews reads its verify status.
     */
    private User user;

    /**
     * Built in the constructor around this activity, so it exists before any request returns.
     */
    Handler handler;

    static final int userInfoMessage = 1111;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PersonalCenterActivity.class));
    }

    public PersonalCenterActivity() {
        handler = new PersonalCenterHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        user = UserStorage.loadUser();
        if (user == null) {
            ToastUtil.show("登录信息失效，请重新登录");
            LoginActivity.start(PersonalCenterActivity.this);
            finish();
        }else    {
            // Views are bound only for a stored user; without one, the page ends before they
            // exist.
            initViews();
            refreshUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        user = UserStorage.loadUser();
        if (user == null) {
            ToastUtil.show("登录信息失效，请重新登录");
            LoginActivity.start(PersonalCenterActivity.this);
            finish();
        }else    {
            // Each return to the page, such as from an edit screen, fetches the user again.
            loadUserInfo();
        }
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.name);
        phoneText = (TextView) findViewById(R.id.phone);
        nameLayout = (RelativeLayout) findViewById(R.id.person_name);
        nameLayout.setOnClickListener(this);
        phoneLayout = (RelativeLayout) findViewById(R.id.person_phone);
        phoneLayout.setOnClickListener(this);
        pwdLayout = (RelativeLayout) findViewById(R.id.person_pwd);
        pwdLayout.setOnClickListener(this);
        storeLayout = (RelativeLayout) findViewById(R.id.person_store);
        // The store row is shown and clickable only for verify status 0 or 3; any other status
        // hides it and removes its listener.
        if (user.getWine_user_verify_status() == 0 || user.getWine_user_verify_status() == 3) {
            storeLayout.setVisibility(View.VISIBLE);
            storeLayout.setOnClickListener(this);
        } else {
            storeLayout.setVisibility(View.GONE);
            storeLayout.setOnClickListener(null);
        }
    }

    /**
     * The stored user must exist here, since each loadUser() result is used without a check.
     */
    final void refreshUserInfo() {
        // The user name is shown, the one SetNameActivity saves; the real name only without it.
        if(UserStorage.loadUser().getUser_name()==null){
            nameText.setText(UserStorage.loadUser().getReal_name());
        }else{
            nameText.setText(UserStorage.loadUser().getUser_name());
        }

        phoneText.setText(UserStorage.loadUser().getPhone_mob());
    }


    private void loadUserInfo() {
        // The loading indicator goes up before the request is queued.
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "getuserinfo");
        // The uid comes from a fresh load of the stored user, not from the user field.
        params.put("uid", UserStorage.loadUser().getUser_id());
        ApiLoader.newAPI().getUserInfoById(params).enqueue(new UserInfoCallback(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar home button closes the page.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own edit screen; onResume fetches the user again on return.
        switch (v.getId()) {
            case R.id.person_name:
                SetNameActivity.start(PersonalCenterActivity.this);
                break;
            case R.id.person_phone:
                SetUserPhoneActivity.start(PersonalCenterActivity.this);
                break;
            case R.id.person_pwd:
                SetNewPwdActivity.start(PersonalCenterActivity.this);
                break;
            case R.id.person_store:
                // The level screen gets a freshly loaded stored user, with false as its last
                // argument.
                SetUserLevelActivity.start(PersonalCenterActivity.this, UserStorage.loadUser(),false);
                break;
        }
    }
}
