/*
 * Shows one product's details with a bottom bar for cart, favourites and an estimate screen. start
 * puts the goods id, and optionally an activity id, into the intent. onCreate reads them together
 * with the stored user, wires the bar and sends the product request. onProductLoaded then sets the
 * buy state and the favourite box and installs the two snap pages, or shows a closing dialog when
 * product is null. Bar clicks send a login screen, a cart or favourite request, the estimate
 * screen or cart events, depending on the stored user and canBuy.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.BottomMenuEvent;
import b2b.wine9.com.wineb2b.model.event.JumpToCartEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.AnimationUtils2;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.common.ReckonActivity;
import b2b.wine9.com.wineb2b.view.custom.snapscrollview.McoySnapPageLayout;
import b2b.wine9.com.wineb2b.view.custom.snapscrollview.ProductDetailHeader;
import b2b.wine9.com.wineb2b.view.custom.snapscrollview.ProductDetailPage;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;

import java.util.HashMap;

/**
 * 商品详情
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    static final int MSG_LOAD_PRODUCT = 1212;
    static final int MSG_UNCOLLECT = 1313;
    static final int MSG_COLLECT = 1414;

    private static final String TAG = "ProductDetailActivity";
    /**
     * Starts as an empty, non-null Product. onProductLoaded and the estimate click still check for
     * null before using it.
     */
    Product product = new Product();

    Handler handler = new ProductDetailHandler(this);

    private int goodsId;
    private int activityId;
    private McoySnapPageLayout pageLayout;
    private TextView addCartButton;
    private RelativeLayout reckonLayout;
    private RelativeLayout collectLayout;
    CheckBox collectCheckBox;
    private User user;
    private boolean canBuy;
    private RelativeLayout cartLayout;
    private TextView cartBadge;
    private ImageView cartIcon;

    /**
     * Without the activity_id extra, activityId stays 0, and the requests below then leave out the
     * activity parameter.
     */
    public static void start(Activity activity, int gid) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("gid", gid);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, int gid, int activityId) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("activity_id", activityId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        readIntent();
        initViews();
        loadProductDetail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The badge is shown only by playCartAnimation, and it is hidden again when the screen
        // goes away.
        if(cartBadge != null) {
            cartBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void readIntent() {
        // Read once here, and used by updateCartButton. The click handlers read storage again
        // instead.
        user = UserStorage.loadUser();
        Intent intent = getIntent();
        // Falls back to goods id 0 when the extra is missing.
        goodsId = intent.getIntExtra("gid", 0);
        if (intent.hasExtra("activity_id")) {
            activityId = intent.getIntExtra("activity_id", 0);
        }
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        pageLayout = (McoySnapPageLayout) findViewById(R.id.container_goodsdetail);

        addCartButton = (TextView) findViewById(R.id.add_cart);
        addCartButton.setOnClickListener(this);
        cartLayout = (RelativeLayout)findViewById(R.id.lay_cart);
        cartLayout.setOnClickListener(this);
        collectLayout = (RelativeLayout) findViewById(R.id.lay_collect);
        collectCheckBox = (CheckBox) findViewById(R.id.chk_collect);
        collectLayout.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it. Favourites
        // stay off until onProductLoaded turns them back on.
        collectLayout.setClickable(false);
        reckonLayout = (RelativeLayout) findViewById(R.id.lay_reckon);
        reckonLayout.setOnClickListener(this);
        cartBadge = (TextView) findViewById(R.id.cart_have_product);
        cartIcon = (ImageView)findViewById(R.id.img_goods_detail_car) ;
    }

    /**
     * Buy rules. With no user the button shows a login hint but stays clickable. Level 1 with
     * verify status 2 can buy, and sees the estimate entry only when the product's isforward is 1.
     * Level 1 unverified gets a verification hint. Level 2 can buy without any verify check. Any
     * other level gets the "cannot buy yet" hint.
     */
    private void updateCartButton() {
        String hint = null;
        boolean showBuy = false;
        boolean enableBuy = false;

        if (user == null) {
            hint = "登录后可购买";
            showBuy = false;
            enableBuy = false;
        } else if (user.getWine_user_level() == 1) {
            if (user.getWine_user_verify_status() == 2) {
                enableBuy = true;
                // When enableBuy is true, this hint is never displayed, because the button text
                // becomes enter_cart.
                showBuy = product != null && product.getIsforward() == 1;
                hint = "暂时不能购买";

            } else {
                hint = "认证后可购买";
                showBuy = false;
                enableBuy = false;
            }
        } else {
            // 客人
            if (user.getWine_user_level() == 2) {
                enableBuy = true;
            }
            hint = "暂时不能购买";
            showBuy = false;
        }

        reckonLayout.setVisibility(showBuy ? View.VISIBLE : View.GONE);
        // A guest may tap it too: onClick sends a guest to login.
        addCartButton.setClickable(enableBuy || user == null);
        // Kept for the estimate click, which refuses unless this is true. It stays false until a
        // product has loaded.
        canBuy = enableBuy;

        if (enableBuy) {
            addCartButton.setText(R.string.enter_cart);
        } else {
            addCartButton.setText(hint);
        }
    }

    /**
     * 加载商品详细信息
     */
    private void loadProductDetail() {
        showLoading();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("appName", "goods");
        hashMap.put("action", "getgoodsinfo");
        hashMap.put("gid", goodsId);
        // An activity id of 0 means there is no activity, so the key is left out.
        if (activityId != 0) {
            hashMap.put("activity_id", activityId);
        }
        hashMap.put("uid", UserStorage.getUserId());
        ApiLoader.newAPI().getProductById(hashMap).enqueue(new ProductDetailCallback(this));
    }

    final void onProductLoaded() {
        updateCartButton();
        // A null product, rather than the initial empty one, sends the user to the error dialog,
        // whose callback is given this activity.
        if (product != null) {
            collectCheckBox.setChecked(product.getIs_collect() == 1);
            collectLayout.setClickable(true);
            // The snap pages are built only once the product data is in. The header reads the
            // stored user again on its own.
            pageLayout.setSnapPages(new ProductDetailHeader(this, product),
                    new ProductDetailPage(this, getSupportFragmentManager(), product));
        } else {
            new com.afollestad.materialdialogs.MaterialDialog.Builder(ProductDetailActivity.this).content("出错啦，请尝试重新打开")
                    .positiveText("关闭").callback(new DialogFinishCallback(ProductDetailActivity.this)).show();
        }
    }

    /**
     * 添加商品到购物车
     */
    private void addToCart(int gid, int product_nums) {
        showLoading();
        SharedPreferences spf = getSharedPreferences("dss_appinfo", Context.MODE_PRIVATE);
        // 获取指定key对应的value
        String sessionid = spf.getString("sessionid", "test");
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("appName", "cart");
        hashMap.put("action", "addcart");
        hashMap.put("uid", UserStorage.getUserId());
        hashMap.put("gid", gid);
        hashMap.put("num", product_nums);
        hashMap.put("sessionId", sessionid);
        if (activityId != 0) {
            hashMap.put("activity_id", activityId);
        }
        // Quantity is always 1 from the bar, and the activity id is added under the same 0 rule as
        // the detail request.
        ApiLoader.newAPI().addCart(hashMap).enqueue(new AddToCartCallback(this));
    }

    final void playCartAnimation() {


        // Shakes the cart icon and reveals the badge. onDestroy hides the badge again.
        AnimationSet animationSet = AnimationUtils2.playShakeAnimation();
        cartIcon.startAnimation(animationSet);
        cartBadge.setVisibility(View.VISIBLE);


    }

    /**
     * 收藏点击事件
     *
     * @param gid 商品id
     */
    private void toggleCollect(int gid) {
        showLoading();
        // The box's current state picks the request: unchecked sends the add action and checked
        // sends the drop action. This method never changes the box itself.
        if (!collectCheckBox.isChecked()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("appName", "member");
            hashMap.put("action", "addcollectgoods");
            hashMap.put("uid", UserStorage.getUserId());
            hashMap.put("gid", gid);
            ApiLoader.newAPI().addCollection(hashMap).enqueue(new FavoriteAddCallback(this));
        } else {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("appName", "member");
            hashMap.put("action", "dropcollectgoods");
            hashMap.put("uid", UserStorage.getUserId());
            hashMap.put("gid", gid);
            ApiLoader.newAPI().deleteCollection(hashMap).enqueue(new FavoriteRemoveCallback(this));

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_cart:
                // Reads storage fresh rather than the user field, so a login that happens after
                // the screen opened is seen here.
                User currentUser = UserStorage.loadUser();
                if(currentUser == null) {
                    LoginActivity.start(this);
                }else
                    addToCart(goodsId, 1);
                break;
            case R.id.lay_collect:
                if (UserStorage.loadUser() == null) {
                    LoginActivity.start(this);
                } else {
                    toggleCollect(goodsId);
                }
                break;
            case R.id.lay_reckon:
                // Two gates: canBuy from updateCartButton, then a non-null product, each with its
                // own toast.
                if (canBuy) {
                    if (product != null) {
                        Bundle bd = new Bundle();
                        bd.putInt("productid", goodsId);
                        bd.putString("productimg", product.getDefault_image());
                        bd.putString("productname", product.getGoods_name());
                        // Formats the price with the same string resource and arguments that the
                        // header page uses for its price line.
                        bd.putString("productprice", getString(R.string.product_list_price3, product.getCurrencysymbol(),
                                product.getFinal_price(), product.getWine_sell_unit()));
                        bd.putString("productstart", product.getWine_need_sellnum());
                        bd.putString("productunit", product.getWine_sell_unit());
                        // Always passed, even when it is 0.
                        bd.putInt("activity_id", activityId);
                        ReckonActivity.start(this, bd);
                    } else {
                        ToastUtil.show("无法打开估算页面，请尝试重新进入此商品详情页");
                    }
                } else {
                    ToastUtil.show("可以购买商品时才能使用此功能");
                }
                break;
            case R.id.lay_cart:
                // Both events are posted before finishing. SearchActivity finishes itself on
                // JumpToCartEvent, and the bottom-menu event carries index 2.
                de.greenrobot.event.EventBus.getDefault().post(new JumpToCartEvent());
                de.greenrobot.event.EventBus.getDefault().post(new BottomMenuEvent(2));
                finish();
                break;
            default:
                break;
        }
    }


}
