/*
 * Hosts the home screen's category tabs and the filter drawer that narrows the products in the
 * selected tab. Each resume requests the top-level categories. setupPager creates the
 * CategoryPagerAdapter once, only refreshes it afterwards, and loads the current tab's filter
 * attributes the first time categories exist. The drawer shows attributes in firstList or one
 * attribute's values in secondList, with chosen values kept per attribute id in selectedFilters. A
 * submit from the attribute level serializes these to JSON for the pager adapter. Separately, user
 * info is refreshed at activity creation, and each SnackBarEvent shows a login or verification
 * prompt.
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
import b2b.wine9.com.wineb2b.adapter.CategoryPagerAdapter;
import b2b.wine9.com.wineb2b.adapter.FilterAdapter;
import b2b.wine9.com.wineb2b.adapter.PinyinListAdapter;
import b2b.wine9.com.wineb2b.common.PySortModelComparator;
import b2b.wine9.com.wineb2b.model.dao.Category;
import b2b.wine9.com.wineb2b.model.dao.FilterAttr;
import b2b.wine9.com.wineb2b.model.dao.PySortModel;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.SnackBarEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.CommonUtil;
import b2b.wine9.com.wineb2b.util.DensityUtils;
import b2b.wine9.com.wineb2b.util.PinyinConverter;
import b2b.wine9.com.wineb2b.view.common.BaseFragment;
import b2b.wine9.com.wineb2b.view.custom.IndexableListView;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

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

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final int MODE_NONE = 0;
    private static final int MODE_FIRST = 1;
    private static final int MODE_SECOND = 2;
    private static final int MODE_THIRD = 3;
    private static final int MODE_FOURTH = 4;

    private final int MSG_FILTER_DONE = 1111;
    private final int MSG_FILTER_UPDATED = 2222;
    private final String TAG = "HomeFragment";
    private View rootView;
    private View filterView;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView submitButton;
    private TextView cancelButton;
    private CategoryPagerAdapter pagerAdapter;
    private Call<Result<Category>> categoryCall;
    private Call<Result<FilterAttr>> filterCall;
    /**
     * Position of the selected tab; used to pick which category's filters load and passed to the
     * pager adapter on submit.
     */
    private int currentCategoryIndex = 0;
    /**
     * Maps attr_id to the chosen value words; the same instance is handed to FilterAdapter so it
     * can mark selections.
     */
    private SparseArray<List<String>> selectedFilters = new SparseArray<>();
    /**
     * Replaced wholesale by FilterAttrCallback; positions in firstList and
     * attrValueAdapter.getAttrPosition() index into it.
     */
    List<FilterAttr> filterAttrs = new ArrayList<>();
    private FilterAdapter filterAttrAdapter;
    PinyinListAdapter attrValueAdapter;
    ListView firstList;
    IndexableListView secondList;
    /**
     * True while the drawer shows the attribute list and false while it shows one attribute's
     * values; cancel and submit branch on it.
     */
    boolean showingFirstList = true;
    List<Category> categories = new ArrayList<>();
    /**
     * Ensures setupPager loads filters only once; later filter loads come from onPageSelected.
     */
    private boolean firstLoad = true;
    /**
     * Set by resetFilter; the next tab change then clears the selections and resets the pager
     * adapter's selected index to -1.
     */
    private boolean filterChanged;
    /**
     * Position whose tab text is drawn bold; onPageSelected unbolds it before moving it.
     */
    private int selectedTab;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for events here; onDestroy() removes the registration.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_home, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound before the user lookup, because the snackbar shown later anchors on
        // viewPager.
        bindViews(rootView, savedInstanceState);
        User user = UserStorage.loadUser();
        loadUserInfo(user);
    }

    /**
     * With a stored user, fresh info is fetched and UserInfoCallback posts the event on success.
     * Without one, the event is posted at once so the login prompt appears.
     */
    private void loadUserInfo(User user) {
        if (user != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("appName", "member");
            param.put("action", "getuserinfo");
            param.put("uid", user.getUser_id());
            Call<Result<User>> call = ApiLoader.newAPI().getUserInfoById(param);
            call.enqueue(new UserInfoCallback(this));
        } else {
            de.greenrobot.event.EventBus.getDefault().post(new SnackBarEvent());
        }
    }

    /**
     * Chooses the prompt and an actionType that SnackbarActionListener acts on: 0 no user, 2 user
     * level 0, 1 verify status 0, 3 status 1, 4 status 3. Any other status shows nothing.
     */
    private void showVerifyPrompt(User user) {
        if (user == null) {
            String message = CommonUtil.getStringRes(R.string.check_price_after_login_home);
            String action = CommonUtil.getStringRes(R.string.login_text);
            showSnackbar(message, action, 0);
        } else if(user.getWine_user_level() == 0) {
            showSnackbar("您还未选择店铺类型，请完善资料", "选择", 2);
        } else {
            int status = user.getWine_user_verify_status();
            if (status == 0) {
                showSnackbar("您还未完成资质认证，请提交资料", "提交", 1);
            } else if (status == 1) {
                showSnackbar("资质认证中，请耐心等待", "联系客服", 3);
            } else if (status == 3) {
                showSnackbar("资质认证失败，请重新选择店铺类型", "重新选择", 4);
            }
        }
    }

    private void showSnackbar(String message, String action, int actionType) {
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed, which SnackbarActionListener
        // does first on a tap.
        Snackbar snackbar = Snackbar.make(viewPager, message, Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout)snackbar.getView();
        layout.setBackgroundResource(R.color.black_transparent88);
        TextView messageView = (TextView)layout.findViewById(R.id.snackbar_text);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        Button actionView = (Button)layout.findViewById(R.id.snackbar_action);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)actionView.getLayoutParams();
        // dp2px converts the 32dp height and the 96dp width below into pixels for the current
        // screen density.
        params.height = DensityUtils.dp2px(B2BApp.getContext(), 32);
        params.gravity = Gravity.CENTER_VERTICAL;
        actionView.setLayoutParams(params);
        actionView.setPadding(0, 0, 0, 0);
        actionView.setWidth(DensityUtils.dp2px(B2BApp.getContext(), 96));
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionView.setGravity(Gravity.CENTER);
        actionView.setBackgroundResource(R.color.main_color);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.setAction(action, new SnackbarActionListener(this, snackbar, actionType));
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // Categories are requested on every resume; onPause cancels a call that has not finished.
        loadCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        // Only the category call is canceled here; the filter call is canceled in onDestroy().
        cancelRequests();
    }

    private void cancelRequests() {
        if (categoryCall != null) {
            categoryCall.cancel();
        }
    }

    private void bindViews(View rootView, Bundle savedInstanceState) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.tabs);
        // The drawer's slider view comes from MainActivity, so the drawer must already exist when
        // onActivityCreated runs.
        filterView = MainActivity.getDrawer().getSlider();
        cancelButton = (TextView) filterView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        submitButton = (TextView) filterView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        firstList = (ListView) filterView.findViewById(R.id.first_list);
        firstList.setOnItemClickListener(new CategoryItemClickListener(this));
        secondList = (IndexableListView) filterView.findViewById(R.id.second_list);
        secondList.setOnItemClickListener(new AttrItemRefreshListener(this));
    }

    /**
     * Keys each non-empty value by the uppercase first letter of its pinyin, drops empty strings
     * and sorts with PySortModelComparator. applyFilter rebuilds this list to map checked row
     * positions back to words, so positions line up only for the same input values.
     */
    List<PySortModel> buildSortedModels(List<String> values) {
        String pinyin;
        List<PySortModel> modelList = new ArrayList<>();
        for (String element : values) {
            if (!TextUtils.isEmpty(element)) {
                pinyin = PinyinConverter.getInstance().toPinyin(element);
                PySortModel model = new PySortModel(pinyin.substring(0, 1).toUpperCase());
                model.setWord(element);
                modelList.add(model);
            }
        }
        Collections.sort(modelList, new PySortModelComparator());
        return modelList;
    }

    private void loadFilters(int index) {
        // Does nothing until categories exist; index must be a valid position in categories.
        if (categories.size() != 0) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("appName", "goods");
            param.put("action", "getattributes");
            param.put("cateId", categories.get(index).getId());
            filterCall = ApiLoader.newAPI().getFilterList(param);
            filterCall.enqueue(new FilterAttrCallback(this));
        }
    }

    private void loadCategories() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("appName", "goods");
        param.put("action", "getfirstcatlist");
        param.put("gtype", MainActivity.headerMode);
        categoryCall = ApiLoader.newAPI().getCategoryList(param);
        categoryCall.enqueue(new CategoryCallback(this));
    }

    /**
     * For each stored selection of the attribute at index, checks every secondList row whose word
     * equals it, so duplicate words are all checked.
     */
    void restoreChecked(int index, List<PySortModel> model) {
        List<String> selectedList = selectedFilters.get(filterAttrs.get(index).getAttr_id());
        if(selectedList != null) {
            for(int w = 0; w < selectedList.size(); w++) {
                for(int i = 0; i < model.size(); i++) {
                    if(selectedList.get(w).equals(model.get(i).getWord())) {
                        secondList.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                onFilterCancel();
                break;
            case R.id.submit:
                // Submit is ignored until the categories have loaded and the pager adapter exists.
                if (pagerAdapter != null) {
                    applyFilter();
                }
                break;
        }
    }

    /**
     * At the attribute level, cancel applies and clears selections through resetFilter and closes
     * the drawer. At the value level, it only returns to the attribute list without storing the
     * rows checked there.
     */
    private void onFilterCancel() {
        if (showingFirstList) {
            resetFilter();
            MainActivity.getDrawer().closeDrawer();
        } else {
            showingFirstList = true;
            firstList.setVisibility(View.VISIBLE);
            secondList.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes the selections before clearing them. For example, {12: ["A", "B"]} becomes
     * {"12":["A","B"]}, while no selections or no categories give an empty string. filterChanged
     * makes the next tab change reset the pager's selected index.
     */
    private void resetFilter() {
        String attribute = toJson(selectedFilters);
        filterChanged = true;
        if (categories.size() == 0 || selectedFilters.size() == 0) {
            attribute = "";
        }
        selectedFilters.clear();
        // Neither adapter exists before its reply has come; cancel can still close the drawer.
        if (pagerAdapter != null) {
            pagerAdapter.setAttribute(attribute);
            pagerAdapter.notifyDataSetChanged();
        }
        if (filterAttrAdapter != null) {
            filterAttrAdapter.setSelected(selectedFilters);
            filterAttrAdapter.notifyDataSetChanged();
        }
    }

    /**
     * At the attribute level, this closes the drawer, marks the current tab on the pager adapter
     * and applies the selections. At the value level, the checked rows of secondList replace the
     * stored list for that attribute.
     */
    private void applyFilter() {
        if (showingFirstList) {
            MainActivity.getDrawer().closeDrawer();
            pagerAdapter.setSelectedIndex(currentCategoryIndex);
            resetFilter();
        } else {
            showingFirstList = true;
            List<String> selected = new ArrayList<>();
            SparseBooleanArray array = secondList.getCheckedItemPositions();
            // The adapter's getAttrPosition value is used as the index of the attribute being edited.
            int index = attrValueAdapter.getAttrPosition();
            FilterAttr attr = filterAttrs.get(index);
            List<PySortModel> model = buildSortedModels(attr.getAttr_value());
            for (int i = 0; i < model.size(); i++) {
                // Example: sorted words [A, B, C] with rows 0 and 2 checked give ["A", "C"]. With
                // nothing checked, an empty list is still stored under the attribute id.
                if (array.get(i)) {
                    selected.add(model.get(i).getWord());
                }
            }
            selectedFilters.put(attr.getAttr_id(), selected);
            filterAttrAdapter.setSelected(selectedFilters);
            filterAttrAdapter.notifyDataSetChanged();
            firstList.setVisibility(View.VISIBLE);
            secondList.setVisibility(View.GONE);
        }
    }

    /**
     * Keys are attr ids as decimal strings, and each value list becomes a JSON array. A key whose
     * put throws JSONException is left out, and an empty map yields "{}".
     */
    private String toJson(SparseArray<List<String>> values) {
        JSONObject result = new JSONObject();
        for (int i = 0; i < values.size(); i++) {
            JSONArray array = new JSONArray();
            List<String> stringList = values.valueAt(i);
            String key = values.keyAt(i) + "";
            for (String s : stringList) {
                array.put(s);
            }
            try {
                result.put(key, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    public void refreshFilterAdapter() {
        // Skipped while detached, because FilterAdapter needs an activity context; a new adapter
        // is built over the current filterAttrs each time.
        if (getActivity() != null) {
            filterAttrAdapter = new FilterAdapter(getActivity(), filterAttrs, selectedFilters);
            firstList.setAdapter(filterAttrAdapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home or up button opens the filter drawer and consumes the event even if the drawer
        // is already open.
        if (id == android.R.id.home) {
            if(!MainActivity.getDrawer().isDrawerOpen()) {
                MainActivity.getDrawer().openDrawer();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first call creates the adapter with selected index -1 and a null attribute and wires the
     * tabs to the pager. Later calls refresh it and restore selectedTab, then the selected tab's
     * text is bolded.
     */
    final void setupPager() {
        if (getActivity() != null) {
            if (pagerAdapter == null) {
                pagerAdapter = new CategoryPagerAdapter(getActivity().getSupportFragmentManager(), categories, -1, null);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setViewPager(viewPager);
                tabLayout.setOnPageChangeListener(this);
                selectedTab = 0;
            } else {
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(selectedTab);
            }
            // 没有分类时也就没有标签
            if (categories.size() == 0) {
                return;
            }
            // The cast relies on each tab view being a TextView.
            TextView tabText = (TextView) tabLayout.getTabAt(selectedTab);
            tabText.getPaint().setFakeBoldText(true);
            if (firstLoad) {
                firstLoad = false;
                loadFilters(currentCategoryIndex);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentCategoryIndex = position;
        if (filterChanged) {
            filterChanged = false;
            selectedFilters.clear();
            pagerAdapter.setSelectedIndex(-1);
            pagerAdapter.notifyDataSetChanged();
        }
        loadFilters(currentCategoryIndex);
        if (tabLayout != null) {
            ((TextView) tabLayout.getTabAt(selectedTab)).getPaint().setFakeBoldText(false);
            selectedTab = currentCategoryIndex;
            ((TextView) tabLayout.getTabAt(selectedTab)).getPaint().setFakeBoldText(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * EventBus delivers each SnackBarEvent here on the main thread; the stored user is reread so
     * the prompt matches the latest saved data.
     */
    public void onEventMainThread(SnackBarEvent event) {
        User user = UserStorage.loadUser();
        showVerifyPrompt(user);
    }

    /**
     * Holds the fragment through a WeakReference and skips the update once it has been cleared. On
     * success it replaces filterAttrs and rebuilds the attribute adapter.
     */
    private class FilterAttrCallback extends BaseCallback<Result<FilterAttr>> {
        private WeakReference<HomeFragment> fragmentRef;

        public FilterAttrCallback(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void success(Result<FilterAttr> result, Retrofit retrofit) {
            HomeFragment home = fragmentRef.get();
            if(home != null) {
                home.filterAttrs = result.getResult();
                home.refreshFilterAdapter();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the event registration made in onCreate(Bundle) and cancels a pending filter request.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if(filterCall != null) {
            filterCall.cancel();
        }
    }
}
