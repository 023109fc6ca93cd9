/*
 * Common activity base: it turns on the action bar's home/up arrow when an action bar exists,
 * reports each resume and pause to the Umeng MobclickAgent, and owns one lazily created
 * ProgressDialog that subclasses show and hide through the loading helpers.
 */
package b2b.wine9.com.wineb2b.view.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showLoading() {
        showLoadingMessage("");
    }

    /**
     * Creates the dialog on first use, then replaces its message and shows it; repeated calls
     * reuse the same dialog.
     */
    public void showLoadingMessage(String message) {
        ensureProgressDialog();
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden; otherwise it closes
        // it and clears the old message.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.setMessage("");
        }
    }

    public boolean isLoading() {
        return null != progressDialog ? progressDialog.isShowing() : false;
    }

    public ProgressDialog ensureProgressDialog() {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        return progressDialog;
    }

}
