/*
 * Screen that estimates the price of buying a chosen quantity of one product. Product details
 * arrive as a Bundle under EXTRA_PRODUCT, set by start(), and are read in onCreate before the
 * views are filled; onStart then requires a stored user or hands off to login. Pressing the button
 * checks the quantity against the minimum order, cancels any running request and sends a new one;
 * ReckonCallback fills the fee list from the first returned result or hides the spinner on
 * failure. The pending call is kept in reckonCall so a new request or onDestroy can cancel it.
 */
package b2b.wine9.com.wineb2b.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.reckon.ReckonItemAdapter;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.model.dao.Reckon;
import b2b.wine9.com.wineb2b.model.dao.ReckonItem;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;

import com.mikepenz.materialize.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Retrofit;

public class ReckonActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_PRODUCT = "product";
    private View contentView, progressView, resultView;
    /**
     * activityId stays 0 when the bundle has no activity_id, and 0 means requestPrice sends no
     * activity parameter.
     */
    private int productId, activityId;
    /**
     * Quantity last accepted from the input, sent to the server as nums.
     */
    private int number;
    private User user;
    private String productPrice, productImage, productName, productStart, productUnit;
    private ReckonItemAdapter feeAdapter;
    private EditText numberInput;
    private RecyclerView priceRecycler;
    private Call<Result<Reckon>> reckonCall;

    /**
     * Wraps the caller's bundle as a single extra; readExtras expects keys such as productid,
     * productname and productstart inside it.
     */
    public static void start(Context context, Bundle extra) {
        Intent starter = new Intent(context, ReckonActivity.class);
        starter.putExtra(EXTRA_PRODUCT, extra);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reckon);
        readExtras();

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start, so the check also runs when the user comes back to this screen;
        // finish() is requested before the login screen opens.
        user = UserStorage.loadUser();
        if (user == null) {
            ToastUtil.show("");
            finish();
            LoginActivity.start(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        // The home/up arrow enabled in BaseActivity closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initViews() {
        ImageView imageView = (ImageView) findViewById(R.id.img_reckon_product);
        ImageLoaderHolder.getImageLoader().displayImage(productImage, imageView);
        TextView textView = (TextView) findViewById(R.id.txt_reckon_name);
        textView.setText(productName);

        textView = (TextView) findViewById(R.id.txt_reckon_price);
        textView.setText(productPrice);

        textView = (TextView) findViewById(R.id.txt_reckon_start);
        // Shows the minimum order quantity together with its unit through a formatted string
        // resource.
        textView.setText(getString(R.string.product_list_price4, productStart, productUnit));

        numberInput = (EditText) findViewById(R.id.et_reckon_number);

        findViewById(R.id.btn_reckon).setOnClickListener(this);

        contentView = findViewById(R.id.lay_reckon_content);
        progressView = findViewById(R.id.lay_progressbar);
        resultView = findViewById(R.id.lay_result);

        priceRecycler = (RecyclerView) findViewById(R.id.rl_activity_reckon_item);
        priceRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Declared fixed-size; showResult sets the list's height itself from the row count.
        priceRecycler.setHasFixedSize(true);
    }

    private void readExtras() {
        Intent intent = getIntent();
        // Without the extra every product field keeps its default: null strings and zero IDs.
        if (intent != null && intent.hasExtra(EXTRA_PRODUCT)) {
            Bundle bundle = intent.getBundleExtra(EXTRA_PRODUCT);
            productImage = bundle.getString("productimg");
            productId = bundle.getInt("productid");
            productName = bundle.getString("productname");
            productPrice = bundle.getString("productprice");
            productStart = bundle.getString("productstart");
            productUnit = bundle.getString("productunit");
            activityId = bundle.getInt("activity_id", 0);
        }
    }

    private void requestPrice() {
        // Content and spinner become visible and any earlier result is hidden until the new answer
        // arrives.
        contentView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "goods");
        params.put("action", "getaboutprice");
        params.put("uid", user.getUser_id());
        params.put("nums", number);
        params.put("", productId);
        if (activityId != 0) {
            params.put("activity_id", activityId);
        }
        reckonCall = ApiLoader.newAPI().reckonProduct(params);
        // Kept in reckonCall so a later button press or onDestroy can cancel it.
        reckonCall.enqueue(new ReckonCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reckon:
                hideKeyboard();
                // productStart is the minimum order quantity and must hold a plain integer string,
                // or Integer.parseInt throws.
                int start = Integer.parseInt(productStart);
                String text = numberInput.getText().toString().trim();
                // Empty input, after trimming, only shakes the field; no request is sent and no
                // message is shown.
                if (TextUtils.isEmpty(text)) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    numberInput.startAnimation(animation);
                } else {
                    number = Integer.parseInt(text);
                    // Zero or negative quantities are ignored without a message. Example: with a
                    // minimum of 6, input 4 shows the toast, while input 12 cancels any pending
                    // call and requests a new price.
                    if (number > 0) {
                        if (number >= start) {
                            if (reckonCall != null) {
                                reckonCall.cancel();
                            }
                            requestPrice();
                        } else {
                            ToastUtil.show("采购数量不能低于起购量");
                        }
                    }
                }
                break;
        }
    }

    private void hideKeyboard() {
        // The soft keyboard is closed through the focused view's window token; with nothing
        // focused it is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showResult(Reckon reckon) {
        progressView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        List<ReckonItem> reckonItems = reckon.getFee();
        int size = reckonItems.size();
        // The list is sized to exactly its fee rows at 24 dp each, so 3 rows give 72 dp, which is
        // 144 px on a density-2 screen.
        ViewGroup.LayoutParams params = priceRecycler.getLayoutParams();
        params.height = (int) UIUtils.convertDpToPixel(24 * size, this);
        priceRecycler.setLayoutParams(params);
        // A new adapter is built for every result rather than updating the old one.
        feeAdapter = new ReckonItemAdapter(this, reckonItems);
        priceRecycler.setAdapter(feeAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a still pending price request once the screen is gone.
        if (reckonCall != null) {
            reckonCall.cancel();
        }
    }

    /**
     * Reads the activity through a WeakReference and skips all UI work once that reference has
     * been cleared.
     */
    private class ReckonCallback extends BaseCallback<Result<Reckon>> {
        private WeakReference<ReckonActivity> activityRef;

        public ReckonCallback(ReckonActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void success(Result<Reckon> result, Retrofit retrofit) {
            ReckonActivity activity = activityRef.get();
            if (activity != null) {
                // Only the first element of the result list is used.
                activity.showResult(result.getResult().get(0));
            }
        }

        @Override
        protected void failed() {
            // the reason was toasted; the input shows again
            ReckonActivity activity = activityRef.get();
            if (activity != null) {
                // resultView stays hidden as requestPrice left it, so only the content area
                // remains.
                activity.progressView.setVisibility(View.GONE);
            }
        }
    }
}
