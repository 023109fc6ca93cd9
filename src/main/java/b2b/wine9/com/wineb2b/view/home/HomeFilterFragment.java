/*
 * Shows product categories as pager tabs and runs the side drawer's two-level attribute filter for
 * the current tab, then passes the chosen values to the tab adapter as a JSON string. When the
 * view is created, the stored user is refreshed from the server. A SnackBarEvent, posted by that
 * reply or at once when no user is stored, makes the fragment show a snackbar for the account
 * state. Each resume reloads the categories; the reply rebuilds the tabs and, on the first load
 * only, fetches attributes for the selected tab, while every later page change fetches them again.
 * The attribute list and the value list share selectedValues, and attrListShown tells cancel and
 * submit which list is on screen.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.B2BApp;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.adapter.CategoryTabPagerAdapter;
import b2b.wine9.com.wineb2b.adapter.FilterAdapter;
import b2b.wine9.com.wineb2b.adapter.PinyinListAdapter;
import b2b.wine9.com.wineb2b.model.dao.Category;
import b2b.wine9.com.wineb2b.model.dao.FilterAttr;
import b2b.wine9.com.wineb2b.model.dao.PySortModel;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.SnackBarEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.common.PySortModelComparator;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.CommonUtil;
import b2b.wine9.com.wineb2b.util.DensityUtils;
import b2b.wine9.com.wineb2b.util.PinyinConverter;
import b2b.wine9.com.wineb2b.view.common.BaseFragment;
import b2b.wine9.com.wineb2b.view.custom.IndexableListView;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Retrofit;

public class HomeFilterFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Action types for the account snackbar; HomeFilterSnackbarActionListener switches on them, so
     * each value must stay distinct.
     */
    static final int ACTION_LOGIN = 0;
    static final int ACTION_AUTH = 1;
    static final int ACTION_SET_LEVEL = 2;
    static final int ACTION_CALL = 3;
    static final int ACTION_RESET_LEVEL = 4;
    private final int REQUEST_CODE_FIRST = 1111;
    private final int REQUEST_CODE_SECOND = 2222;
    private final String TAG = "SelectFragment";

    private View rootView;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private List<Category> categories = new ArrayList<>();
    ListView attrListView;
    List<FilterAttr> filterAttrs = new ArrayList<>();
    IndexableListView valueListView;
    /**
     * Chosen values per attribute, keyed by attribute id rather than list position. Cleared by
     * cancel on the attribute list, by applying the filter, and by the first page change after
     * applying.
     */
    private SparseArray<List<String>> selectedValues = new SparseArray<>();
    /**
     * Pager page currently selected; used for attribute requests and passed as the highlighted
     * index when the filter is applied.
     */
    private int selectedPosition = 0;
    private CategoryTabPagerAdapter categoryAdapter;
    /**
     * True while the drawer shows the attribute list and false while it shows one attribute's
     * values. FilterItemClickListener clears it, and cancel or submit on the value list sets it
     * again.
     */
    boolean attrListShown = true;
    private TextView cancelView, submitView;
    private FilterAdapter filterAttrAdapter;
    /**
     * Rebuilt on each attribute tap; its getAttrPosition tells confirmSelection which attribute
     * the checked rows belong to.
     */
    PinyinListAdapter attrValueAdapter;
    /**
     * Tab whose title is drawn bold; onPageSelected unbolds it before moving to the new tab.
     */
    private int selectedTab;
    private View drawerView;
    private Call<Result<Category>> categoryCall;
    private Call<Result<FilterAttr>> filterCall;
    /**
     * Set by applyFilter so that the next page change drops the selection and resets the tab
     * adapter's highlighted index.
     */
    private boolean clearPending;
    /**
     * setupTabs fetches attributes only while this is true; after that, fetches come from page
     * changes.
     */
    private boolean firstLoad = true;

    public HomeFilterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so SnackBarEvents reach onEventMainThread
        // for the fragment's whole life, including while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_home, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
        // Runs after initViews because a snackbar shown from the resulting event is anchored on
        // viewPager.
        loadUserInfo(UserStorage.loadUser());
    }

    /**
     * With no stored user there is nothing to refresh, so the event is posted at once and leads to
     * the login prompt. Otherwise HomeFilterUserInfoCallback posts it, and only when the server
     * answers with status 200.
     */
    private void loadUserInfo(User user) {
        if (user != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("appName", "member");
            params.put("action", "getuserinfo");
            params.put("uid", user.getUser_id());
            ApiLoader.newAPI().getUserInfoById(params).enqueue(new HomeFilterUserInfoCallback(HomeFilterFragment.this));
        } else {
            EventBus.getDefault().post(new SnackBarEvent());
        }
    }

    /**
     * Picks the prompt from the account state: no user asks to log in, and level 0 asks for a
     * store type. With a level set, verify status 0 asks for documents, 1 offers a call and 3 asks
     * to choose again. Any other status, such as 2, shows no snackbar.
     */
    private void showVerifyStatus(User user) {
        if (user == null) {
            // 未登录
            String tips = CommonUtil.getStringRes(R.string.check_price_after_login_home);
            String action = CommonUtil.getStringRes(R.string.login_text);
            showSnackbar(tips, action, ACTION_LOGIN);
        } else {
            // 已登录
            if (user.getWine_user_level() == 0) {
                // 尚未完善门店信息
                String tips = "您还未选择店铺类型，请完善资料";
                String action = "选择";
                showSnackbar(tips, action, ACTION_SET_LEVEL);
            } else {
                int status = user.getWine_user_verify_status();
                if (status == 0) {
                    // 未认证
                    String tips = "您还未完成资质认证，请提交资料";
                    String action = "提交";
                    showSnackbar(tips, action, ACTION_AUTH);
                } else if (status == 1) {
                    // 审核中
                    String tips = "资质认证中，请耐心等待";
                    String action = "联系客服";
                    showSnackbar(tips, action, ACTION_CALL);
                } else if (status == 3) {
                    // 审核失败
                    String tips = "资质认证失败，请重新选择店铺类型";
                    String action = "重新选择";
                    showSnackbar(tips, action, ACTION_RESET_LEVEL);
                }
            }
        }
    }

    /**
     * The snackbar is indefinite, so it stays until its action is tapped. The action type is
     * passed through to the listener, which switches on the ACTION_ constants.
     */
    private void showSnackbar(String tips, String action, int actionType) {
        Snackbar snackbar = Snackbar.make(viewPager, tips, Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundResource(R.color.black_transparent88);
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        Button actionButton = (Button) snackbarLayout.findViewById(R.id.snackbar_action);
        // The cast assumes the support snackbar keeps its action button in a LinearLayout; the
        // button is then fixed at 32dp high and 96dp wide with no padding.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        params.height = DensityUtils.dp2px(B2BApp.getContext(), 32);
        params.gravity = Gravity.CENTER_VERTICAL;
        actionButton.setLayoutParams(params);
        actionButton.setPadding(0, 0, 0, 0);
        actionButton.setWidth(DensityUtils.dp2px(B2BApp.getContext(), 96));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundResource(R.color.main_color);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        // The listener is given the snackbar itself so that it can dismiss it before starting the
        // chosen action.
        snackbar.setAction(action, new HomeFilterSnackbarActionListener(this, snackbar, actionType));
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Categories are fetched again on every resume; the reply refreshes the existing tab
        // adapter instead of creating a new one.
        loadCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // Only the category request is cancelled on pause; a pending attribute request is
        // cancelled in onDestroy.
        cancelCategoryCall();
    }

    private void cancelCategoryCall() {
        if (categoryCall != null) {
            categoryCall.cancel();
        }
    }

    /**
     * The cancel and submit views and both lists are found in the activity's drawer slider rather
     * than this fragment's layout, so MainActivity.getDrawer() must already exist.
     */
    private void initViews(View root, Bundle savedInstanceState) {
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        tabLayout = (SmartTabLayout) root.findViewById(R.id.tabs);
        drawerView = MainActivity.getDrawer().getSlider();
        cancelView = (TextView) drawerView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        submitView = (TextView) drawerView.findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        attrListView = (ListView) drawerView.findViewById(R.id.first_list);
        attrListView.setOnItemClickListener(new FilterItemClickListener(this));
        valueListView = (IndexableListView) drawerView.findViewById(R.id.second_list);
        valueListView.setOnItemClickListener(new SecondListItemClickListener(this));
    }

    /**
     * Turns raw values into rows keyed by the upper-cased first letter of their pinyin and sorts
     * them with PySortModelComparator; a value whose pinyin starts with "b" gets the key "B". Null
     * and empty values are dropped. The value list and confirmSelection both call this on the same
     * values, so their row indexes agree.
     */
    List<PySortModel> buildSortedModels(List<String> attrValues) {
        List<PySortModel> sortedModels = new ArrayList<>();
        for (String value : attrValues) {
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            String pyStr = PinyinConverter.getInstance().toPinyin(value);
            String sortStr = pyStr.substring(0, 1).toUpperCase();
            PySortModel model = new PySortModel(sortStr);
            model.setWord(value);
            sortedModels.add(model);
        }
        Collections.sort(sortedModels, new PySortModelComparator());
        return sortedModels;
    }

    /**
     * With no categories loaded, nothing is sent. The reply replaces filterAttrs and rebuilds the
     * attribute adapter.
     */
    private void loadFilterAttrs(int position) {
        if (categories.size() != 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("appName", "goods");
            params.put("action", "getattributes");
            params.put("cateId", categories.get(position).getId());
            filterCall = ApiLoader.newAPI().getFilterList(params);
            filterCall.enqueue(new FilterCallback(this));
        }
    }

    /**
     * The category type comes from MainActivity.headerMode as it stands when each request is made.
     */
    private void loadCategories() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "goods");
        params.put("action", "getfirstcatlist");
        params.put("gtype", MainActivity.headerMode);
        categoryCall = ApiLoader.newAPI().getCategoryList(params);
        categoryCall.enqueue(new CategoryCallback(this));
    }

    /**
     * Checks every row of the new value list whose word equals a value already saved for this
     * attribute, duplicates included. An attribute with no saved entry leaves all rows unchecked.
     */
    void checkSelectedItems(int position, List<PySortModel> sortedModels) {
        FilterAttr filterAttr = filterAttrs.get(position);
        List<String> values = selectedValues.get(filterAttr.getAttr_id());
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                for (int j = 0; j < sortedModels.size(); j++) {
                    if (values.get(i).equals(sortedModels.get(j).getWord())) {
                        valueListView.setItemChecked(j, true);
                    }
                }
            }
        }
    }

    /**
     * On the attribute list, cancel drops every saved value and closes the drawer. On the value
     * list it only goes back to the attribute list, without copying that list's checks into
     * selectedValues.
     */
    private void cancelFilter() {
        if (attrListShown) {
            if (this.filterAttrAdapter != null) {
                selectedValues.clear();
                this.filterAttrAdapter.setSelected(selectedValues);
                this.filterAttrAdapter.notifyDataSetChanged();
            }
            MainActivity.getDrawer().closeDrawer();
        } else {
            attrListShown = true;
            attrListView.setVisibility(View.VISIBLE);
            valueListView.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes the selection before clearing it, because the same SparseArray is cleared and
     * then handed back to the attribute adapter.
     */
    private void applyFilter() {
        String selection = serializeSelection(selectedValues);
        // Makes the next page change reset the selection and the tab adapter's highlighted index.
        clearPending = true;
        // With no categories or no saved entries, the tab adapter gets an empty string rather than
        // "{}". An attribute submitted with nothing checked still counts as an entry and is sent
        // as an empty array.
        if (categories.size() == 0 || selectedValues.size() == 0) {
            selection = "";
        }
        selectedValues.clear();
        categoryAdapter.setAttribute(selection);
        categoryAdapter.notifyDataSetChanged();
        // The adapter receives the same, now-empty, array so its highlighted attributes are reset.
        // It does not exist yet while the attribute reply is pending or there is no category.
        if (this.filterAttrAdapter != null) {
            this.filterAttrAdapter.setSelected(selectedValues);
            this.filterAttrAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On the attribute list, submit closes the drawer and applies the filter to the selected tab.
     * On the value list it saves that attribute's checked values and returns to the attribute
     * list.
     */
    private void confirmSelection() {
        if (attrListShown) {
            MainActivity.getDrawer().closeDrawer();
            categoryAdapter.setSelectedIndex(selectedPosition);
            applyFilter();
        } else {
            attrListShown = true;
            List<String> values = new ArrayList<>();
            SparseBooleanArray checkedPositions = valueListView.getCheckedItemPositions();
            if (filterAttrs != null && filterAttrs.size() > 0) {
                // The attribute position comes from the value adapter's getAttrPosition. The models
                // are rebuilt with the same sort, so checked positions line up with the rows
                // shown.
                FilterAttr filterAttr = filterAttrs.get(this.attrValueAdapter.getAttrPosition());
                List<PySortModel> sortedModels = buildSortedModels(filterAttr.getAttr_value());
                for (int i = 0; i < sortedModels.size(); i++) {
                    // SparseBooleanArray.get returns false for positions that were never touched,
                    // so only rows checked in the list are kept.
                    if (checkedPositions.get(i)) {
                        values.add(sortedModels.get(i).getWord());
                    }
                }
                // put replaces any earlier entry for the same attribute id, and an empty list is
                // stored when nothing is checked.
                selectedValues.put(filterAttr.getAttr_id(), values);
            }
            filterAttrAdapter.setSelected(selectedValues);
            this.filterAttrAdapter.notifyDataSetChanged();
            attrListView.setVisibility(View.VISIBLE);
            valueListView.setVisibility(View.GONE);
        }
    }

    /**
     * 将数据封装成json
     */
    private String serializeSelection(SparseArray<List<String>> selection) {
        // One key per attribute id, written as a string and mapped to an array of its values: id
        // 12 with values A and B gives {"12":["A","B"]}. An empty selection gives "{}".
        JSONObject json = new JSONObject();
        for (int i = 0; i < selection.size(); i++) {
            JSONArray jsonArray = new JSONArray();
            List<String> list = selection.valueAt(i);
            String key = selection.keyAt(i) + "";
            for (String item : list) {
                jsonArray.put(item);
            }
            try {
                json.put(key, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Skipped while the fragment has no activity. The new adapter gets the current filterAttrs
     * list and the shared selectedValues array.
     */
    public void setupFilterAdapter() {
        if (getActivity() != null) {
            filterAttrAdapter = new FilterAdapter(
                    getActivity(), filterAttrs, selectedValues);
            attrListView.setAdapter(filterAttrAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancelFilter();
                break;
            case R.id.submit:
                // categoryAdapter exists only after the first category reply, so until then submit
                // does nothing, not even leave the value list.
                if (categoryAdapter != null) {
                    confirmSelection();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The toolbar's home button opens the filter drawer, and the tap counts as handled
            // even when the drawer is already open.
            case android.R.id.home:
                if (!MainActivity.getDrawer().isDrawerOpen()) {
                    MainActivity.getDrawer().openDrawer();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The first category reply creates the tab adapter with the shared categories list, -1 as the
     * selected index and null as the attribute; later replies only notify it. selectedTab is reset
     * to 0 only on creation, so a refresh keeps the current tab.
     */
    private void setupTabs() {
        if (getActivity() != null) {
            if (categoryAdapter == null) {
                categoryAdapter = new CategoryTabPagerAdapter(getChildFragmentManager(), categories, -1, null);
                viewPager.setAdapter(categoryAdapter);
                tabLayout.setViewPager(viewPager);
                tabLayout.setOnPageChangeListener(this);
                selectedTab = 0;
            } else {
                categoryAdapter.notifyDataSetChanged();
            }

            viewPager.setCurrentItem(selectedTab);
            // 没有分类时也就没有标签
            if (categories.size() == 0) {
                return;
            }
            ((TextView) tabLayout.getTabAt(selectedTab))
                    .getPaint().setFakeBoldText(true);
            if (firstLoad) { // 首次加载时显示第一项的过滤属性列表
                firstLoad = false;
                loadFilterAttrs(selectedPosition);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each page change fetches the new category's attributes. The first change after an applied
     * filter also clears the selection and sets the tab adapter's highlighted index to -1. The
     * bold title then moves from the old tab to the new one.
     */
    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        if (clearPending) {
            clearPending = false;
            selectedValues.clear();
            categoryAdapter.setSelectedIndex(-1);
            categoryAdapter.notifyDataSetChanged();
        }
        loadFilterAttrs(selectedPosition);
        if (tabLayout != null) {
            ((TextView) tabLayout.getTabAt(selectedTab)).getPaint().setFakeBoldText(false);
            selectedTab = position;
            ((TextView) tabLayout.getTabAt(selectedTab)).getPaint().setFakeBoldText(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //刷新snackbar状态
    public void onEventMainThread(SnackBarEvent event) {
        // The user is read again from storage, so the prompt follows whatever
        // HomeFilterUserInfoCallback last saved or cleared.
        User user = UserStorage.loadUser();
        showVerifyStatus(user);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (filterCall != null) {
            filterCall.cancel();
        }
        if (categoryCall != null) {
            categoryCall.cancel();
        }
    }

    /**
     * Holds the fragment weakly so a pending request does not keep it alive; a reply that arrives
     * after the fragment is collected is ignored.
     */
    private class CategoryCallback extends BaseCallback<Result<Category>> {

        private WeakReference<HomeFilterFragment> fragmentRef;

        public CategoryCallback(HomeFilterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void success(Result<Category> response, Retrofit retrofit) {
            HomeFilterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Refilled in place: the tab adapter holds this same list.
                fragment.categories.clear();
                fragment.categories.addAll(response.getResult());
                fragment.setupTabs();
            }
        }
    }

    /**
     * Unlike the category reply, this one replaces the filterAttrs reference, so the attribute
     * adapter has to be rebuilt to see the new list, which setupFilterAdapter does.
     */
    private class FilterCallback extends BaseCallback<Result<FilterAttr>> {

        private WeakReference<HomeFilterFragment> fragmentRef;

        public FilterCallback(HomeFilterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void success(Result<FilterAttr> response, Retrofit retrofit) {
            HomeFilterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.filterAttrs = response.getResult();
                fragment.setupFilterAdapter();
            }
        }
    }

}
