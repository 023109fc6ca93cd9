/*
 * Shows the products of one promotion below a collapsing header image that animates in from the
 * calling screen. start passes the promotion id and image URL, and readIntent stores them before
 * the views are built. Each onStart and each swipe refresh calls loadPromotion; PromotionCallback
 * refills the shared promotions list and updateAdapter creates or notifies the adapter.
 * onOffsetChanged ties the swipe refresh and toolbar title to how far the app bar is collapsed. A
 * JumpToCartEvent posted on the event bus closes the screen.
 */
package b2b.wine9.com.wineb2b.view.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.adapter2.ProductAdapter;
import b2b.wine9.com.wineb2b.model.dao.PromotionList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.event.JumpToCartEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Retrofit;

public class PromotionActivity extends BaseActivity implements
        AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys written by start and read back by readIntent; both sides must use these
     * same constants.
     */
    private static final String AID_KEY = "aid";
    private static final String IMG_URL_KEY = "imgurl";

    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Read from the intent, 0 when the extra is absent; sent as aid and passed to the adapter.
     */
    private int activityId;
    private String imageUrl;
    /**
     * One list refilled on every response and shared with the adapter.
     */
    private List<PromotionList> promotions;
    private ProductAdapter adapter;

    private Call<Result<PromotionList>> call;
    /**
     * Kept so onOffsetChanged can toggle the title without fetching the action bar each time.
     */
    private ActionBar actionBar;

    public static void start(Activity activity, int activityId, String imageUrl, View headerImg) {
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra(AID_KEY, activityId);
        intent.putExtra(IMG_URL_KEY, imageUrl);
        // The shared element is matched by the name "image", which initViews also gives the header
        // ImageView, so both strings must stay equal.
        final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, headerImg,
                "image");
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        readIntent();
        initToolbar();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the promotion is fetched again each time.
        loadPromotion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (call != null) {
            // Cancels only the latest request, since call is replaced on each load.
            call.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added here and removed in onPause, so the offset listener only reacts while the activity
        // is in the foreground.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in readIntent; without it the bus keeps a reference to the
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_promotion);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // Every case uses the loading placeholder: while loading, on failure and for a missing
        // URL; RGB_565 uses two bytes per pixel instead of four.
        DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.loading).showImageForEmptyUri(R.mipmap.loading).showImageOnLoading(R.mipmap.loading).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageView headerImg = (ImageView) findViewById(R.id.img_activity_promotion_header);
        ImageLoader.getInstance().displayImage(imageUrl, headerImg, imgOptions);
        // Must match the name used by start, or the transition has no target.
        ViewCompat.setTransitionName(headerImg, "image");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_activity_promotion);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rlv_activity_promotion);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
    }

    private void readIntent() {
        // Registered in onCreate, so a JumpToCartEvent closes this screen until onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            activityId = intent.getIntExtra(AID_KEY, 0);
            imageUrl = intent.getStringExtra(IMG_URL_KEY);
        }
        // Created before any load, so the callback always has a list to fill.
        promotions = new ArrayList<>();
    }

    private void loadPromotion() {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "activity");
        params.put("action", "getactivitylist");
        params.put("aid", activityId);
        // uid is sent only when a user is stored; without one the request carries just the
        // promotion id.
        if (UserStorage.loadUser() != null) {
            params.put("uid", UserStorage.getUserId());
        }

        call = ApiLoader.newAPI().getPromotion(params);
        // Shows a fixed loading message; doResponse hides it again.
        showLoadingMessage("\u6570\u636e\u52a0\u8f7d\u4e2d");
        call.enqueue(new PromotionCallback(this));
    }

    private class PromotionCallback extends BaseCallback<Result<PromotionList>> {
        private WeakReference<PromotionActivity> activityRef;

        public PromotionCallback(PromotionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void doResponse() {
            // Hides the loading message and stops the swipe spinner.
            hideLoading();
            PromotionActivity activity = activityRef.get();
            if (activity != null && activity.refreshLayout != null) {
                activity.refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void success(Result<PromotionList> response, Retrofit retrofit) {
            PromotionActivity activity = activityRef.get();
            if (activity != null) {
                // Refilled in place: an existing adapter holds this same list, so a refresh only
                // notifies it.
                activity.promotions.clear();
                // Replaces the whole list with the server's result; no paging is done here.
                activity.promotions.addAll(response.getResult());
                activity.updateAdapter();
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The transparent toolbar lies over the header image; the title is set but hidden until
        // onOffsetChanged shows it.
        toolbar.setBackgroundResource(android.R.color.transparent);
        toolbar.setNavigationIcon(R.mipmap.nav_back_white);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (refreshLayout != null) {
            // Swipe refresh is allowed only when the app bar is fully expanded, at offset 0.
            refreshLayout.setEnabled(verticalOffset == 0);
        }
        // The offset is zero or negative, e.g. -250 shows the title and -150 hides it and clears
        // the collapsing toolbar's own title.
        if (verticalOffset < -200) {
            actionBar.setDisplayShowTitleEnabled(true);
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
            collapsingToolbar.setTitle(null);
        }
    }

    @Override
    public void onRefresh() {
        loadPromotion();
    }

    /**
     * Called by EventBus on the main thread when a JumpToCartEvent is posted.
     */
    public void onEventMainThread(JumpToCartEvent event) {
        this.finish();
    }

    private void updateAdapter() {
        // The first response creates the adapter with the list and activityId; later ones only
        // notify it.
        if (adapter == null) {
            adapter = new ProductAdapter(this, promotions, activityId);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
