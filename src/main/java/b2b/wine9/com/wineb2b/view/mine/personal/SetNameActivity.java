/*
 * Edits the stored user's name through the save item in the options menu. The box starts from the
 * stored name. saveName trims and checks the length, and skips the request when the name is
 * unchanged. Otherwise it sends the new name with the user's id and hands the name to
 * SetNameCallback.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

public class SetNameActivity extends BaseActivity {
    private EditText nameEdit;


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SetNameActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_name);

        initViews();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.edit_name);
        // Starts from the user name, the one saved here, matching the personal center page.
        if(UserStorage.loadUser().getUser_name()==null){
            nameEdit.setText(UserStorage.loadUser().getReal_name());
        }else{
            nameEdit.setText(UserStorage.loadUser().getUser_name());
        }
    }

    private void saveName() {
        String name = nameEdit.getText().toString().trim();
        // Length is counted after trimming, so "  ab cd  " counts as 5 and passes, while three
        // characters fail.
        if (name.length() < 4 || name.length() > 20) {
            ToastUtil.show("会员名长度为4—20个字");
        } else if (name.equals(UserStorage.loadUser().getUser_name())) {
            finish();
        } else {
            showLoading();
            HashMap<String, Object> params = new HashMap<>();
            params.put("appName", "member");
            params.put("action", "reviseusername");
            params.put("name", name);
            params.put("uid", UserStorage.loadUser().getUser_id());
            ApiLoader.newAPI().editUserName(params)
                    .enqueue(new SetNameCallback(this, name));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_set_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            saveName();
            return true;
        }else if(id == android.R.id.home){
            // The toolbar home button leaves without saving.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
