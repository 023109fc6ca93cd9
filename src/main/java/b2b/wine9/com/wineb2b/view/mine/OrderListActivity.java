/*
 * Lists the user's orders as pages in a ViewPager built by OrderPagerAdapter. Big-business
 * accounts get a single all-orders page and the tab strip is hidden. Other users get four titled
 * tabs, and the tab_index extra given to start picks the page shown first. The page-change
 * callbacks are registered but empty.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.consignee.OrderPagerAdapter;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class OrderListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The tab order must match the pages OrderPagerAdapter builds for these titles; the start
     * index selects one of them.
     */
    private static String[] tabTitles = new String[]{"全部", "待付款", "待确定", "已确定",};
    /**
     * Single title used for big-business accounts, so their adapter builds one page.
     */
    private static String[] guestTabTitles = new String[]{"全部",};

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    /**
     * Set only for non-big-business users, from the tab_index extra.
     */
    private int tabIndex;
    private final String fragmentTag = "SelectFragment";

    /**
     * Uses the tab_index key that initViews reads; callers pass 0 to 3 to match the four titles.
     */
    public static void start(Activity context, int index) {
        Intent starter = new Intent(context, OrderListActivity.class);
        starter.putExtra("tab_index", index);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initViews();
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        // loadUser is used without a null check, so this screen needs a logged-in user.
        if (UserStorage.loadUser().getWine_user_level() == User.BIG_BUSINESS) {
            viewPager.setAdapter(new OrderPagerAdapter(this, getSupportFragmentManager(), guestTabTitles));
            tabLayout.setVisibility(View.GONE);
        } else {
            viewPager.setAdapter(new OrderPagerAdapter(this, getSupportFragmentManager(), tabTitles));
            // The tab strip is bound after the adapter is set so it can build one tab per page
            // title.
            tabLayout.setViewPager(viewPager);
            tabIndex = getIntent().getIntExtra("tab_index", 0);
            // A missing extra defaults to 0, the first tab; ViewPager clamps an index beyond the
            // last page to the last page.
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home://返回
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Required by OnPageChangeListener; all three callbacks do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
