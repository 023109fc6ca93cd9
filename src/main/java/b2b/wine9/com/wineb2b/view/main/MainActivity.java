/*
 * Hosts the four main tabs: a toolbar whose custom views change per tab, a right-side drawer, the
 * content area and the BottomFragment bar. onCreate must run setupServices, initToolbar and
 * setupDrawer in that order, because the drawer needs the toolbar and setupDrawer ends by
 * selecting tab 0. BottomMenuEvent from the bottom bar drives selectTab, which resets the toolbar
 * views, sets up actionBar for the tab and swaps the content fragment through switchFragment.
 * AddToCartEvent and MsgNumEvent update the cart badge and the message counter.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.AddToCartEvent;
import b2b.wine9.com.wineb2b.model.event.BottomMenuEvent;
import b2b.wine9.com.wineb2b.model.event.MsgNumEvent;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.cart.CartFragment;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.home.HomeFilterFragment;
import b2b.wine9.com.wineb2b.view.home.RecommendFragment;
import b2b.wine9.com.wineb2b.view.mine.MineFragment;
import b2b.wine9.com.wineb2b.view.recommend.MsgListActivity;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the chosen header side outlives this activity. The value 2 means the left header
     * is selected and 1 means the right. onHeaderSwitch writes it and initHeaderSwitch reads it
     * back.
     */
    public static int headerMode = 2;
    private static final String TAG_RECOMMEND = "recommend";
    private static final String TAG_SELECT = "select";
    private static final String TAG_CART = "cart";
    private static final String TAG_MINE = "mine";
    private Toolbar toolbar;
    private View rootView;
    private View headerSwitchView;
    private TextView headerLeft;
    private TextView headerRight;

    private ActionBar actionBar;
    private BottomFragment bottomFragment;
    private View recommendActionView;

    /**
     * Index of the visible tab. selectTab sets it and onStart reads it.
     */
    private int currentTab;
    /**
     * Last count taken from MsgNumEvent, passed to MineFragment when the mine tab is built.
     */
    private int unreadCount;

    /**
     * Static, so getDrawer returns the drawer of the most recently created MainActivity, or null
     * before any onCreate has run and after that screen is destroyed.
     */
    private static Drawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(rootView);
        setupServices();
        initToolbar();
        setupDrawer(savedInstanceState);
    }

    private void setupServices() {
        EventBus.getDefault().register(this);
        UmengUpdateAgent.update(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        initHeaderSwitch();
    }

    private void initHeaderSwitch() {
        if (actionBar != null) {
            // A new view is inflated on every call, including each time a level-1 user opens the
            // select tab, and the header fields are rebound to it. The selection is restored from
            // headerMode; for example, headerMode 1 selects only the right header.
            headerSwitchView = getLayoutInflater().inflate(R.layout.layout_header_switch, null);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            actionBar.setCustomView(headerSwitchView, lp);
            actionBar.setDisplayHomeAsUpEnabled(true);

            headerLeft = (TextView) headerSwitchView.findViewById(R.id.header_left);
            headerLeft.setOnClickListener(this);
            headerRight = (TextView) headerSwitchView.findViewById(R.id.header_right);
            headerRight.setOnClickListener(this);
            headerLeft.setSelected(headerMode == 2);
            headerRight.setSelected(headerMode == 1);
        }
    }

    private void initRecommendActionBar() {
        if (actionBar != null) {
            // Inflated once and cached, so the counter text set by MsgNumEvent stays on the same
            // view across tab switches.
            if (recommendActionView == null) {
                recommendActionView = getLayoutInflater().inflate(R.layout.custom_actionbar_recommend, null);
                recommendActionView.findViewById(R.id.img_custom_menuitem_message).setOnClickListener(this);
            }
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.END;
            actionBar.setCustomView(recommendActionView, lp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the select tab is showing, the stored user is read again on every
        // start, so the toolbar follows what UserStorage holds now rather than what it held when
        // the tab was picked.
        if (currentTab == BottomFragment.TAB_SELECT) {
            updateActionsForUser();
        }
    }

    private void updateActionsForUser() {
        if (actionBar != null) {
            User user = UserStorage.loadUser();
            // Level 1 gets the custom view in place of the title; any other level, or no user, gets the reverse.
            // Unlike selectTab, levels other than 1 and 2 also reach a branch here.
            if (user != null && user.getWine_user_level() == User.BIG_BUSINESS) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            } else {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }
    }

    private void setupDrawer(Bundle savedInstanceState) {
        // right side navigation
        View drawerView = getLayoutInflater().inflate(R.layout.layout_drawer_custom, null);
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(drawerView)
                .withToolbar(toolbar)
                .withFireOnInitialOnClick(true)
                .withSavedInstance(savedInstanceState)
                .withDrawerGravity(Gravity.END)
                .build();
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setNavigationIcon(R.mipmap.nav_search_icon);
        toolbar.setNavigationContentDescription(getString(R.string.search_text));
        toolbar.setBackgroundResource(R.color.actionbar_color);
        toolbar.setNavigationOnClickListener(new SearchClickListener(this));

        // The bottom bar is looked up by R.id.bottom_menu before selectTab(0) makes the recommend
        // tab the starting tab.
        bottomFragment = (BottomFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        selectTab(BottomFragment.TAB_RECOMMEND);
    }

    public static Drawer getDrawer() {
        return drawer;
    }

    public BottomFragment getBottomFragment() {
        return bottomFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The static drawer goes with the screen it was built for, unless a newer one has set its own.
        if (drawer != null && drawer.getDrawerLayout().getContext() == this) {
            drawer = null;
        }
    }

    public void selectTab(int tabId) {
        // Both custom toolbar views are hidden first, and only the one that belongs to the chosen
        // tab is shown again, so a switch never leaves the other one visible.
        if (recommendActionView != null) {
            recommendActionView.setVisibility(View.GONE);
        }
        if (headerSwitchView != null) {
            headerSwitchView.setVisibility(View.GONE);
        }
        if (bottomFragment != null) {
            bottomFragment.selectTab(tabId);
        }
        // Recorded before the toolbar is set up. An id outside 0 to 3 still updates currentTab and
        // the bottom bar but matches no case, so the toolbar and content stay as they were.
        currentTab = tabId;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            switch (tabId) {
                case BottomFragment.TAB_RECOMMEND:
                    initRecommendActionBar();
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.show();
                    actionBar.setTitle(getString(R.string.tab_recommend));
                    if (recommendActionView != null) {
                        recommendActionView.setVisibility(View.VISIBLE);
                    }
                    RecommendFragment fragment = RecommendFragment.newInstance("", "");
                    switchFragment(fragment, TAG_RECOMMEND);
                    break;
                case BottomFragment.TAB_SELECT:
                    User user = UserStorage.loadUser();
                    // No user or level 2 gets the title without the custom view; level 1 gets the reverse plus
                    // a newly inflated header switch. Any other level leaves both flags as the
                    // previous tab set them.
                    if (user == null || user.getWine_user_level() == User.SMALL_BUSINESS) {
                        actionBar.setDisplayShowTitleEnabled(true);
                        actionBar.setDisplayShowCustomEnabled(false);
                    } else if (user.getWine_user_level() == User.BIG_BUSINESS) {
                        actionBar.setDisplayShowTitleEnabled(false);
                        actionBar.setDisplayShowCustomEnabled(true);
                        initHeaderSwitch();
                    }
                    actionBar.setTitle(getString(R.string.radio_mall));
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationIcon(R.mipmap.nav_search_icon);
                    actionBar.show();
                    if (headerSwitchView != null) {
                        headerSwitchView.setVisibility(View.VISIBLE);
                    }
                    HomeFilterFragment selectFragment = new HomeFilterFragment();
                    switchFragment(selectFragment, TAG_SELECT);
                    break;
                case BottomFragment.TAB_CART:
                    actionBar.show();
                    actionBar.setTitle(getString(R.string.tab_cart));
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    CartFragment cartFragment = new CartFragment();
                    switchFragment(cartFragment, TAG_CART);
                    // Opening the cart hides the badge that AddToCartEvent showed.
                    if (bottomFragment != null) {
                        bottomFragment.hideCartBadge();
                    }
                    break;
                case BottomFragment.TAB_MINE:
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.hide();
                    // unreadCount is read at this moment. If fragmentManager already holds a
                    // fragment under TAG_MINE, switchFragment keeps that one, so a newer count
                    // does not reach it.
                    MineFragment mineFragment = MineFragment.newInstance(unreadCount);
                    switchFragment(mineFragment, TAG_MINE);
                    break;
            }
        }
    }

    public void onEventMainThread(BottomMenuEvent bottomMenuEvent) {
        // Handles taps on the bottom bar. BottomFragment has already highlighted the tab, and
        // selectTab repeats that before setting up the toolbar and content.
        selectTab(bottomMenuEvent.getMenuId());
    }

    public void onEventMainThread(AddToCartEvent addToCartEvent) {
        if (bottomFragment != null) {
            bottomFragment.showCartBadge();
        }
    }

    public void onEventMainThread(MsgNumEvent msgNumEvent) {
        TextView msgNum = (TextView) recommendActionView.findViewById(R.id.txt_custom_menuitem_num);
        if (msgNum != null) {
            // For example, getNew returning 5 shows the text "5", while 0 hides the counter. The
            // count is stored only when the counter view is found.
            unreadCount = msgNumEvent.getNum().getNew();
            if (0 != unreadCount) {
                msgNum.setVisibility(View.VISIBLE);
                msgNum.setText("" + unreadCount);
            } else {
                msgNum.setVisibility(View.GONE);
            }
        }
    }

    private void switchFragment(Fragment newFragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The select tab always uses the fragment just built, so each header switch places a new
        // HomeFilterFragment. Other tags reuse whatever findFragmentByTag(tag) returns and drop
        // the new one; a second visit to the cart keeps the first CartFragment.
        if (TextUtils.equals(tag, TAG_SELECT) || oldFragment == null) {
            transaction.replace(R.id.realtabcontent, newFragment, tag);
        } else {
            transaction.replace(R.id.realtabcontent, oldFragment, tag);
        }
        transaction.commit();
    }

    /**
     * true selects the right header and stores 1 in headerMode; false selects the left and stores
     * 2. Either way the select content is rebuilt.
     */
    private void onHeaderSwitch(boolean isRight) {
        headerLeft.setSelected(!isRight);
        headerRight.setSelected(isRight);
        if (isRight) {
            headerMode = 1;
        } else {
            headerMode = 2;
        }
        HomeFilterFragment fragment = new HomeFilterFragment();
        switchFragment(fragment, TAG_SELECT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_custom_menuitem_message:
                // Without a stored user, the message icon opens LoginActivity instead of the
                // message list.
                if (UserStorage.loadUser() == null) {
                    LoginActivity.start(this);
                } else {
                    MsgListActivity.start(this);
                }
                break;
            case R.id.header_left:
                onHeaderSwitch(false);
                break;
            case R.id.header_right:
                onHeaderSwitch(true);
                break;
        }
    }
}
