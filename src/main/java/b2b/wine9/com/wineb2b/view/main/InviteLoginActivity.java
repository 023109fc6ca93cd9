/*
 * Collects an invite code and sends it for checking. The options-menu next action calls
 * submitInviteCode, which rejects an empty code locally. Otherwise it sends a parameter map
 * through ApiLoader's login call and leaves the outcome to InviteLoginCallback. The typed code is
 * also carried across recreation under the "invite" key.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

public class InviteLoginActivity extends BaseActivity {

    private EditText inviteEditText;
    private TextView hintView;
    private final int requestCode = 43434;

    /**
     * Callers that want a result pass their own request code here; start is for callers that
     * expect none.
     */
    public static void startForResult(Activity from, int requestCode) {
        Intent intent = new Intent(from, InviteLoginActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity from) {
        Intent intent = new Intent(from, InviteLoginActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_login);
        initViews();
    }

    private void initViews() {
        inviteEditText = (EditText) findViewById(R.id.edit_phone);
    }

    private void submitInviteCode() {
        // The text is trimmed first, so a code made only of spaces counts as empty and shows the
        // toast without sending a request.
        final String inviteCode = inviteEditText.getText().toString().trim();
        if (TextUtils.isEmpty(inviteCode)) {
            ToastUtil.show("邀请码不能为空");
            return;
        }
        // The same login call serves LoginActivity. Only the action value and the third key,
        // invCode instead of username and password, differ between the two maps.
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "checkinvitecode");
        params.put("invCode", inviteCode);

        ApiLoader.newAPI().login(params).enqueue(new InviteLoginCallback(this, inviteCode));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invite_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen and the next item submits the code. Both return true as
        // handled, while any other item goes to the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_invite_next) {
            submitInviteCode();
        } else {
             return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String inviteCode = inviteEditText.getText().toString();
        // Stored under "invite", the key onRestoreInstanceState reads back, so the two keys must
        // stay identical.
        outState.putString("invite", inviteCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String inviteCode = savedInstanceState.getString("invite");
        inviteEditText.setText(inviteCode);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
