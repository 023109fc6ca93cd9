/*
 * Shows the user agreement from a fixed layout. The toolbar home button closes the screen, and
 * other menu items go to the superclass.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import android.os.Bundle;
import android.view.MenuItem;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
    }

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
