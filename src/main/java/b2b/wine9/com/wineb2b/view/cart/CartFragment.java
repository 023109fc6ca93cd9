/*
 * Shows the logged-in user's cart as a flat list, keeps the displayed total in step with the
 * selection, and starts checkout. onResume loads the cart through CartCallback, and fillCartItems
 * flattens the server's store groups into cartItems. CartAdapter then reports selection, count and
 * clearing changes back through the CartListener methods. Checkout goes through onPayClicked and
 * startPayment, which choose the item ids and the globalPayment flag, fetch the pay list and pass
 * both to PaymentActivity. Edit mode is entered from the options menu and left when
 * CartActionModeCallback destroys the action mode.
 */
package b2b.wine9.com.wineb2b.view.cart;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.cart.adapter.CartAdapter;
import b2b.wine9.com.wineb2b.cart.listener.CartListener;
import b2b.wine9.com.wineb2b.model.dao.CartAmount;
import b2b.wine9.com.wineb2b.model.dao.CartProduct;
import b2b.wine9.com.wineb2b.model.dao.PayListInfo;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.CommonUtil;
import b2b.wine9.com.wineb2b.view.common.BaseFragment;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.main.MainActivity;
import b2b.wine9.com.wineb2b.view.mine.CollectListActivity;
import b2b.wine9.com.wineb2b.view.payment.PaymentActivity;
import b2b.wine9.com.wineb2b.view.register.AuthActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Retrofit;

/**
 *购物车  请求参数包括
 *      uid（用户ID）
 *      store_id
 *<p/> 1.选择支付
 *<p/> 2.收藏
 *<p/> 3.再逛逛
 *<p/> 4.登陆
 */
public class CartFragment extends BaseFragment implements View.OnClickListener, CartListener {
    private View bodyView;
    private View emptyView;
    private View loginView;
    private RecyclerView recyclerView;
    private RelativeLayout paymentLayout;
    private RelativeLayout editLayout;
    private TextView totalPriceText;
    private TextView payButton;
    private CheckBox checkAll;

    /**
     * The cart request in flight, kept so onPause can cancel it.
     */
    private Call<Result<CartAmount>> cartCall;
    /**
     * Flattened cart rows. For level-1 users each store group becomes a header (type 0), its goods
     * (type 1) and a footer (type 2). Every row carries its group index in category.
     */
    private List<CartProduct> cartItems;
    /**
     * store_id is added to the cart request only when this differs from -1.
     */
    private int storeId = -1;

    /**
     * Rows the adapter reports as selected. An empty list means totals and checkout use the whole
     * cart.
     */
    private List<CartProduct> selectedItems;
    private CartAdapter cartAdapter;
    /**
     * Rec ids joined with commas, including a trailing comma. Set just before each pay-list
     * request and passed on to PaymentActivity.
     */
    String cartIds;
    /**
     * The checkout kind passed to PaymentActivity. Set by startPayment, or by PaymentTypeListener
     * in the split dialog.
     */
    boolean globalPayment;

    private View rootView;
    private MenuItem editItem;
    /**
     * The running edit action mode, or null. It is finished when the cart empties, the user is
     * gone or the fragment is destroyed.
     */
    private ActionMode actionMode;


    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu runs and assigns editItem, which updateViewState
        // relies on.
        setHasOptionsMenu(true);

        initLists();

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Finishing the mode also runs CartActionModeCallback.onDestroyActionMode, which resets
        // edit mode only while it still holds the fragment.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void initLists(){
        cartItems = new ArrayList<>();
        selectedItems=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(b2b.wine9.com.wineb2b.R.layout.fragment_cart, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        bindViews(view);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shopping_choicemode, menu);
        editItem = menu.findItem(R.id.action_sc_choicemode_edit);
        // The edit item stays hidden until a load shows a non-empty cart.
        editItem.setVisible(false);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sc_choicemode_edit) {
            setEditMode(true);
            // Assumes the host activity is MainActivity. The callback restores payment mode when
            // the mode ends.
            actionMode = ((MainActivity) getActivity()).startSupportActionMode(new CartActionModeCallback(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //"编辑"的逻辑处理
    public void setEditMode(boolean editMode) {
        // The adapter is null before the first successful load, but the bottom layouts are
        // switched either way.
        if (cartAdapter != null) {
            cartAdapter.setEditMode(editMode);
            cartAdapter.notifyDataSetChanged();
        }

        if (editMode) {
            editLayout.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.VISIBLE);
        }
    }

    // refresh总价
    public void refresh() {
        updateTotal();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // The cart reloads on every resume, so changes made in other screens appear on return.
        loadCart();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // Cancelling here stops a late reply from updating a paused fragment.
        if (cartCall != null) {
            cartCall.cancel();
        }

    }

    private void bindViews(View view) {
        loginView = view.findViewById(R.id.fragment_cart_please_login);
        bodyView = view.findViewById(R.id.fragment_cart_body);
        emptyView = view.findViewById(R.id.fragment_cart_is_null);
        view.findViewById(b2b.wine9.com.wineb2b.R.id.rl_shopping_bottom_checkall).setOnClickListener(this);
        totalPriceText = (TextView) bodyView.findViewById(R.id.shopping_priceCount);
        payButton = (TextView) bodyView.findViewById(R.id.shopping_btn);
        paymentLayout = (RelativeLayout) bodyView.findViewById(R.id.rl_shoppingitem_payment);
        editLayout = (RelativeLayout) bodyView.findViewById(R.id.rl_shoppingitem_edit);
        checkAll = (CheckBox) view.findViewById(b2b.wine9.com.wineb2b.R.id.chk_shopping_buttom);

        setClickListeners();

        // A logged-in user sees the empty view until loadCart's reply chooses between the body and
        // the empty view.
        if(UserStorage.loadUser()!=null) {
            loginView.setVisibility(View.GONE);
            bodyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Verify status 1 labels the button "认证中" and makes it unclickable. Every other
            // status, including 2 and 3, gets "结算" and stays clickable.
            if(UserStorage.loadUser().getWine_user_verify_status()==1){//认证中
                payButton.setText("认证中");
                payButton.setClickable(false);
            }else if(UserStorage.loadUser().getWine_user_verify_status() ==3 ){
                payButton.setText("结算");
                payButton.setClickable(true);
            }else if(UserStorage.loadUser().getWine_user_verify_status() ==2){
                payButton.setText("结算");
                payButton.setClickable(true);
            }else{
                payButton.setText("结算");
                payButton.setClickable(true);
            }
        }else {
            loginView.setVisibility(View.VISIBLE);
            loginView.findViewById(R.id.btn_please_login).setOnClickListener(this);
            emptyView.setVisibility(View.GONE);
            bodyView.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) bodyView.findViewById(R.id.rv_fragment_cart);
        setupRecyclerView(recyclerView);

    }

    private void setClickListeners() {
        payButton.setOnClickListener(this);
        editLayout.findViewById(R.id.txt_shoppingitem_collect).setOnClickListener(this);
        editLayout.findViewById(R.id.txt_shoppingitem_delete).setOnClickListener(this);
        emptyView.findViewById(R.id.shopping_selectWine).setOnClickListener(this);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

    }

    private void loadCart() {
        //Use Retrofit
        if (UserStorage.loadUser()!=null){
            // The callback holds the fragment weakly, so a pending request does not keep the
            // fragment reachable.
            cartCall = ApiLoader.newAPI().getCartList(buildCartParams());
            cartCall.enqueue(new CartCallback(this));
        }
    }

    private Map<String, Object> buildCartParams() {
        Map<String, Object> map = new Hashtable<>();
        map.put("appName", "cart");
        map.put("action", "getcartinfo");
        map.put("uid", UserStorage.loadUser().getUser_id());
        if (storeId != -1) {
            map.put("store_id", storeId);
        }
        return map;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_btn:
                onPayClicked();
                break;
            case R.id.btn_please_login:
                LoginActivity.start(getActivity());
                break;
            case R.id.rl_shopping_bottom_checkall:
                // Clicking the row flips the checkbox itself, then applies the new state to every
                // item.
                if (cartAdapter != null && checkAll != null) {
                    checkAll.setChecked(!checkAll.isChecked());
                    cartAdapter.selectAll(checkAll.isChecked());
                    cartAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.txt_shoppingitem_delete:
                if (cartAdapter != null) {
                    cartAdapter.deleteSelected();
                }
                break;
            case R.id.txt_shoppingitem_collect:
                if (cartAdapter != null) {
                    cartAdapter.collectSelected();
                }
                break;
            case R.id.shopping_selectWine:
                CollectListActivity.start(getActivity());
                break;
        }
    }

    private void onPayClicked() {
        User user = UserStorage.loadUser();
        if(user!=null){
            // Level 1 goes straight to checkout. Level 2 must be verified first: status 0 or 3
            // opens AuthActivity, status 2 checks out, and any other status does nothing. Other
            // levels also do nothing here.
            if(user.getWine_user_level() == 1){
                startPayment();
            }else if(user.getWine_user_level() == 2){
                if(user.getWine_user_verify_status()==0||user.getWine_user_verify_status()==3){
    //跳转到认证
                    AuthActivity.start(getActivity(),user.getWine_user_level());
                }else if(user.getWine_user_verify_status()==2){
                    startPayment();
                }
            }
        }else {
            LoginActivity.start(getActivity());
        }

    }

    private void startPayment() {
        User user = UserStorage.loadUser();
        if(user==null){
            LoginActivity.start(getActivity());
        }else{
            // With nothing selected, checkout covers the whole cart.
            if(selectedItems==null||selectedItems.size()==0){
                selectedItems = cartItems;
            }
            if(user.getWine_user_level() == 1) {
                // For level-1 users, goods rows are split by isforward: 1 goes into foreItems and
                // 2 into chinaItems. The type check skips header and footer rows.
                ArrayList<CartProduct> foreItems = new ArrayList<>();
                ArrayList<CartProduct> chinaItems = new ArrayList<>();
                for (CartProduct item: selectedItems){
                    if(item.type==1&&item.getIsforward()==1){
                       foreItems.add(item);
                    }
                    if(item.type==1&&item.getIsforward()==2){
                        chinaItems.add(item);
                    }
                }
                // The user must choose only when both groups have goods. For example, 2 foreign
                // and 3 domestic items open the dialog showing counts 2 and 3.
                if(foreItems.size()>0&&chinaItems.size()>0){
                    String[] strings = new String[2];
                    strings[0] = getString(R.string.cart_choice_forward, foreItems.size());
                    strings[1] = getString(R.string.cart_choice_instore, chinaItems.size());
                    View view = View.inflate(getActivity(), R.layout.dialog_select_payment_category, null);

                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).customView(view, false).build();


                    TextView dialogHint = (TextView) view.findViewById(R.id.txt_dialog_select_payment_hint);
                    SpannableString spannable = new SpannableString(dialogHint.getText());
                    // The offsets 9–13 and 14–18 index into the layout's hint text, so rewording
                    // that string changes which characters get colored.
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.global_txt)), 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.global_txt)), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dialogHint.setText(spannable);

                    TextView txt_dialog_select_globalNum = (TextView) view.findViewById(R.id.txt_dialog_select_globalNum);
                    txt_dialog_select_globalNum.setText(getString(R.string.dialog_product_unit, foreItems.size()));
                    TextView txt_dialog_select_chinaNum = (TextView) view.findViewById(R.id.txt_dialog_select_chinaNum);
                    txt_dialog_select_chinaNum.setText(getString(R.string.dialog_product_unit, chinaItems.size()));
                    RadioGroup rg_select_payment = (RadioGroup) view.findViewById(R.id.rg_dialog_selectpayment);
                    // The listener is attached before the global button is checked, so that first
                    // check already sets globalPayment to true.
                    rg_select_payment.setOnCheckedChangeListener(new PaymentTypeListener(this, txt_dialog_select_globalNum, txt_dialog_select_chinaNum));
                    RadioButton rbtn_dialog_select_global = (RadioButton) view.findViewById(R.id.rbtn_dialog_select_global);
                    rbtn_dialog_select_global.setChecked(true);
                    view.findViewById(R.id.btn_dialog_select_back).setOnClickListener(new DismissClickListener(this, dialog));
                    view.findViewById(R.id.btn_dialog_select_payment).setOnClickListener(new PayListClickListener(this, foreItems, chinaItems, user, dialog));
                    dialog.show();
                }else{
                    // With only one group, that group is paid directly. If neither group has
                    // goods, cartIds and globalPayment keep their earlier values.
                    if(foreItems.size()>0){
                        cartIds = joinCartIds(foreItems);
                        globalPayment = true;
                    }else if(chinaItems.size()>0){
                        globalPayment=false;
                        cartIds = joinCartIds(chinaItems);
                    }
                    // The reply goes to PayListCallback, which opens PaymentActivity with cartIds
                    // and globalPayment as they are at that moment.
                    ApiLoader.newAPI().getPayList(buildPayListParams(user.getUser_id())).enqueue(new PayListCallback(this));
                }

            }else if(user.getWine_user_level() == 2){
                // Level-2 users with status 0 go to verification. Any other status checks out all
                // selected rows as non-global.
                if(user.getWine_user_verify_status()==0) {//未认证时进入认证
                    AuthActivity.start(getActivity(),user.getWine_user_level());
                }else{
                    cartIds = joinCartIds(selectedItems);
                    globalPayment =false;
                    ApiLoader.newAPI().getPayList(buildPayListParams(user.getUser_id())).enqueue(new PayListCallback(this));
                }


            }else{//其他就直接进入订单提交
                // Other levels check out the selection and leave globalPayment unchanged.
                cartIds = joinCartIds(selectedItems);
                ApiLoader.newAPI().getPayList(buildPayListParams(user.getUser_id())).enqueue(new PayListCallback(this));
            }

        }
    }


    Map<String, Object> buildPayListParams(int uid) {
        Map<String, Object> map = new HashMap<>();
        map.put("appName", "order");
        map.put("action", "getpaylist");
        map.put("uid", uid);
        map.put("cid", cartIds);
        map.put("orderId", "");
        return map;
    }

    private void openPayment(ArrayList<PayListInfo> payList) {
        PaymentActivity.start(getActivity(), cartIds, payList, globalPayment);
    }

    /**
     * Holds the fragment weakly; the result list is cast to ArrayList for PaymentActivity. A reply
     * that comes after the fragment left its activity opens nothing.
     */
    class PayListCallback extends BaseCallback<Result<PayListInfo>> {
        private WeakReference<CartFragment> fragmentRef;

        public PayListCallback(CartFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void success(Result<PayListInfo> result, Retrofit retrofit) {
            CartFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.openPayment((ArrayList<PayListInfo>) result.getResult());
            }
        }
    }

    /**
     * Appends a comma after every id: rec ids 5 and 7 give "5,7,". An empty list gives an empty
     * string.
     */
    String joinCartIds(List<CartProduct> items) {
        StringBuilder stringBuilder = new StringBuilder();
        for (CartProduct item : items) {
            stringBuilder.append(item.getRec_id());
            stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

    @Override
    public void onSelectionChanged(List<CartProduct> selected) {
        selectedItems = selected;
        updateTotal();
    }

    /**
     * After rows are removed, recomputes the total and switches to the empty view when no rows
     * remain.
     */
    @Override public void onCleared() {
        updateTotal();
        updateViewState(UserStorage.loadUser() != null, cartItems.size() > 0);
    }

    @Override public void onRefresh() {
        // Hides the soft keyboard when some view in the activity holds focus.
        FragmentActivity activity = getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Recomputes one group's footer. The position is clamped to the last row, its category is
     * read, and the subtotals of that group's goods are summed into the footer price; goods of 30
     * and 45 in group 1 give a footer of 75. When the group has no footer, only a redraw happens.
     */
    @Override public void onCountChanged(int position) {

        if(cartItems.size()==0){
            return;
        }
        if(position >= cartItems.size()){
            position = cartItems.size()-1;
        }
        int category = cartItems.get(position).category;
        double price = 0;
        CartProduct footer = null;
        for (CartProduct item:cartItems){
            if(item.category==category){
                if(item.type==1)
                    price +=item.getSubtotal();
                else
                    if(item.type == 2)
                        footer = item;
            }
        }
        if(footer!=null){
            footer.setPrice(price);
        }
        if(cartAdapter!=null)
            cartAdapter.notifyDataSetChanged();
    }

    @Override public void onSelectAllChanged(boolean selectAll) {
        checkAll.setChecked(selectAll);
    }

    /**
     * Sums getSubtotal over the selection, or over every cart row when nothing is selected, and
     * shows the sum as formatted money. Skipped before views are bound.
     */
    private void updateTotal() {
        List<CartProduct> items = selectedItems.size() == 0 ? cartItems : selectedItems;
        double price = 0;
        for (CartProduct item: items) {
            price += item.getSubtotal();
        }
        if(totalPriceText!=null){
            totalPriceText.setText(getString(R.string.rmb_money, CommonUtil.formatDecimal(price)));
        }
    }


    /**
     * The server's total_amount is shown right away, even when the status isn't 200. The rows and
     * a new adapter are built only for status 200.
     */
    private void onCartLoaded(Result<CartAmount> result) {
        if(getActivity()!=null){
            CartAmount cart = result.getResult().get(0);
            String price = "" + cart.getTotal_amount();
            totalPriceText.setText(getString(R.string.rmb_money, price));
            if (recyclerView != null && result.getStatus() == 200) {
                fillCartItems(cart.getProductlist());
                // A new adapter is created on every load instead of updating the old one.
                cartAdapter = new CartAdapter(getActivity(), cartItems);
                cartAdapter.setListener(this);
                recyclerView.setAdapter(cartAdapter);
                updateViewState(true, cartItems.size() > 0);
            }
        }

    }

    /**
     * Chooses among the login, body and empty views. The edit item shows only with a non-empty
     * cart, and otherwise any action mode is ended. editItem must already exist, so the options
     * menu must be created before this runs.
     */
    private void updateViewState(boolean userAvailable, boolean cartNotEmpty) {
        if (userAvailable) {
            if (cartNotEmpty) {
                loginView.setVisibility(View.GONE);
                bodyView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                editItem.setVisible(true);
            } else {
                loginView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                editItem.setVisible(false);
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        } else {
            loginView.setVisibility(View.VISIBLE);
            loginView.findViewById(R.id.btn_please_login).setOnClickListener(this);
            emptyView.setVisibility(View.GONE);
            bodyView.setVisibility(View.GONE);
            editItem.setVisible(false);
            if (actionMode != null) {
                actionMode.finish();
            }
        }
        // The total is recomputed last so it reflects the rebuilt rows.
        updateTotal();
    }

    /**
     * Rebuilds cartItems from the server's store groups, numbering the groups from 0 in category.
     * Without a stored user the list is left empty and LoginActivity opens.
     */
    private void fillCartItems(List<CartAmount.CartCategory> productlist) {
        if (cartItems == null) {
            initLists();
        } else {
            cartItems.clear();
        }
        User user = UserStorage.loadUser();
        if(user==null){
            if(getActivity()!=null){
                LoginActivity.start(getActivity());
            }

        }else{
            int i=0;
            for (CartAmount.CartCategory category : productlist) {
                // Only level-1 users get header and footer rows. The header carries the group's
                // item count, isforward flag and store name.
                if(user.getWine_user_level()==1) {
                    CartProduct topItem = new CartProduct();
                    topItem.type = 0;
                    topItem.category = i;
                    topItem.cateCount = category.getGoods().size();
                    topItem.setIsforward(category.getIsforward());
                    topItem.setStore_name(category.getStore_name());
                    cartItems.add(topItem);
                }
                for(CartProduct item:category.getGoods()){
                    item.type = 1;
                    item.category = i;
                    cartItems.add(item);
                }
                if(user.getWine_user_level()==1) {
                    CartProduct footerItem = new CartProduct();
                    footerItem.type = 2;
                    footerItem.category = i;
                    // The footer starts with the server's group amount; onCountChanged later
                    // replaces it with a locally computed sum.
                    footerItem.setPrice(category.getAmount());
                    cartItems.add(footerItem);
                }
                i++;
            }
        }

    }


    private class CartCallback extends BaseCallback<Result<CartAmount>> {
        private WeakReference<CartFragment> fragmentRef;

        public CartCallback(CartFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void success(Result<CartAmount> result, Retrofit retrofit) {
            CartFragment fragment = fragmentRef.get();
            // A reply with an empty result list is ignored, so the previous view state stays.
            if (fragment != null&&(result.getResult().size()>0)) {
                fragment.onCartLoaded(result);
            }
        }


    }

}
