/*
 * Static about screen: it shows its layout under a fixed title and closes when the toolbar's home
 * button is pressed.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.os.Bundle;
import android.view.MenuItem;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于我们");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item falls through to BaseActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
