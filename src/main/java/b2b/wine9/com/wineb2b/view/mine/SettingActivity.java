/*
 * Settings screen that shows the local cache size, clears the cache, opens the about page and logs
 * out. Clearing and logging out each go through an AlertDialog whose button listeners are given
 * this activity. A server toggle keeps its state in the serverswitch preference and is shown only
 * in debug builds with no logged-in user. The cache size is recomputed in every onResume.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import b2b.wine9.com.wineb2b.AppFlags;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.AppConfig;
import b2b.wine9.com.wineb2b.util.FileUtils;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    TextView sizeView;
    private ToggleButton serverSwitch;

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    private void initViews() {
        serverSwitch = (ToggleButton) findViewById(R.id.toggleButton);
        // The toggle stays visible only when the debug flag is on and no user is logged in; it is
        // hidden in every other case.
        if (!AppFlags.debug || UserStorage.loadUser() != null) {
            serverSwitch.setVisibility(View.GONE);
        }
        // The state comes from the package-named preference file and defaults to off when the key
        // was never written.
        boolean switchState = getSharedPreferences("b2b.wine9.com.wineb2b",
                MODE_PRIVATE).getBoolean("serverswitch", false);
        serverSwitch.setChecked(switchState);
        // The listener is attached after setChecked, so restoring the saved state does not fire
        // it.
        serverSwitch.setOnCheckedChangeListener(new ServerSwitchListener(this));

        findViewById(R.id.lay_cache).setOnClickListener(this);
        findViewById(R.id.lay_about).setOnClickListener(this);
        sizeView = (TextView) findViewById(R.id.size);
        TextView logout = (TextView) findViewById(R.id.btn_exit);
        // Logout only appears, and only gets a click listener, when a user is logged in.
        if (UserStorage.loadUser() == null) {
            logout.setVisibility(View.GONE);
        } else {
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume, so the size is current again when the user returns from
        // another screen.
        sizeView.setText(getCacheSize());
    }

    /**
     * Formats the total size of the cache directory. Any exception is printed and an empty string
     * is returned, so the size view is left blank instead of the screen failing.
     */
    private String getCacheSize() {
        String size = "";
        try {
            size = FileUtils.formatFileSize(FileUtils.getFolderSize(AppConfig.CACHE_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private void showClearCacheDialog() {
        // Clearing happens only through ClearCacheListener on the positive button; the negative
        // button gets DialogDismissListener.
        new AlertDialog.Builder(this).setMessage("确定清除本地缓存？")
                .setPositiveButton("确定", new ClearCacheListener(this))
                .setNegativeButton("取消", new DialogDismissListener(this)).show();
    }

    private void showLogoutDialog() {
        // Logout happens only through LogoutListener on the positive button; the negative button
        // gets CancelDialogListener.
        new AlertDialog.Builder(this).setMessage("确定退出登录？")
                .setPositiveButton("确定", new LogoutListener(this))
                .setNegativeButton("取消", new CancelDialogListener(this)).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_cache://清除缓存
                showClearCacheDialog();
                break;
            case R.id.lay_about:// 关于帮助
                // The about page opens directly, with no confirmation.
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_exit:// 退出
                showLogoutDialog();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The toolbar home arrow closes this screen; other items go to the base class.
            case android.R.id.home://返回
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
