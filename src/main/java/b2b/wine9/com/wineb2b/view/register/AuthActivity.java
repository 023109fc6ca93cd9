/*
 * Runs the qualification screen that a signed-in buyer fills in after registration, and shapes
 * itself by the business level passed in the launch intent. Level 2 asks for name, company, region
 * and street address, and sends them as a plain form. Level 1 asks for name, company and two
 * photos taken with the camera or picked from the gallery, and sends them as a multipart upload.
 * Photo selection spans several calls: a click records the target slot in uploadTarget, then a
 * popup offers camera or gallery, and onActivityResult later fills licencePath or cardPath for
 * that slot. Region data loads in the background, and markRegionLoaded flips regionLoaded once it
 * arrives.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Consignee;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.BitmapUtils;
import b2b.wine9.com.wineb2b.util.FileUtils;
import b2b.wine9.com.wineb2b.util.ParamEncoder;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.custom.pickview.popup.RegionPickerPopup;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.Retrofit;

/**
 * Screen that collects a buyer's qualification data; callers should open it through start so that
 * EXTRA_BUSINESS_LEVEL is set.
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_BUSINESS_LEVEL = "businesslevel";

    /**
     * Only LEVEL_BIG_BUYER and LEVEL_SMALL_BUYER lead to a usable form; any other value, including
     * a missing extra, triggers the error prompt in initData.
     */
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_BIG_BUYER = 1;
    private static final int LEVEL_SMALL_BUYER = 2;
    private static final int LEVEL_OTHER = 3;


    private EditText nameInput;
    private EditText companyInput;
    private EditText addressInput;

    private ImageView licenceImage;
    private ImageView licenceRemoveView;

    private ImageView cardImage;
    private ImageView cardRemoveView;

    private TextView regionText;

    /**
     * Stays LEVEL_NONE (0) unless the launch intent carries the extra.
     */
    private int businessLevel;
    /**
     * Local file path of the licence image; null means no licence has been chosen yet, and
     * submitBigAuth rejects that case.
     */
    private String licencePath;
    private String cardPath;

    /**
     * Selects which slot the next photo fills: 0 is the licence and 1 is the card. It is set
     * before the photo menu opens and read again when the result comes back.
     */
    private int uploadTarget;
    /**
     * These names are used both as camera output files and as the multipart filenames in
     * submitBigAuth.
     */
    public static final String LICENCE_TEMP_FILE = "cameratempfilelicence.jpg";
    public static final String CARD_TEMP_FILE = "cameratempfilecard.jpg";


    private PopupWindow popupFirst;
    private PopupWindow popupSecond;
    private PopupWindow popupThird;
    private LinearLayout popupLayout;
    //图片上传,选择图片
    private File cameraFile;
    private PopupWindow photoPopup;

    /**
     * Shown before each network request and when the region list has to be reloaded.
     */
    com.afollestad.materialdialogs.MaterialDialog loadingDialog;

    //当前收货地省市区
    private Consignee consignee;
    //是否加载全了省市区列表
    private boolean regionLoaded;

    /**
     * Cancelled in onDestroy if it is set.
     */
    private Call pendingCall;
    /**
     * Holds the in-flight big-buyer upload so onDestroy can cancel it once the screen is gone.
     */
    private retrofit.Call<b2b.wine9.com.wineb2b.model.dao.Result> pendingUpload;

    /**
     * Stores the level as an int extra; only 1 and 2 give a working screen.
     */
    public static void start(Context context, int businessLevel) {
        Intent starter = new Intent(context, AuthActivity.class);
        starter.putExtra(EXTRA_BUSINESS_LEVEL, businessLevel);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        setupActionBar();
        // Without a stored user no uid can be sent, so the screen opens login and closes itself;
        // initData and initViews are skipped, which leaves the view fields null.
        if (UserStorage.loadUser() == null) {
            LoginActivity.start(this);
            finish();
        } else {
            initData();
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding requests so their callbacks do not act on a destroyed screen.
        super.onDestroy();
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (pendingUpload != null) {
            pendingUpload.cancel();
        }
    }

    private void initData() {
        // Starts with an empty Consignee, so the region id stays at its default until a region is
        // picked; submitSmallAuth requires that id to be above zero.
        consignee = new Consignee();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_BUSINESS_LEVEL)) {
            businessLevel = intent.getIntExtra(EXTRA_BUSINESS_LEVEL, LEVEL_NONE);
        }
        // An unknown level shows a non-dismissable prompt, but setup still carries on below it.
        if (businessLevel != LEVEL_SMALL_BUYER && businessLevel != LEVEL_BIG_BUYER) {
            new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                    .content("用户数据异常，请尝试重新启动应用")
                    .positiveText("好的")
                    .cancelable(false)
                    .callback(new AuthExitCallback(this))
                    .show();
        }
        loadingDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this).content("正在处理数据").progress(true, 0).show();
        // Region loading begins immediately so the picker is usually ready by the time the user
        // taps the region row.
        loadRegions();
    }

    private void loadRegions() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "common");
        params.put("action", "getregion");

        ApiLoader.newAPI().getRegionList(params).enqueue(new RegionCallback(this));
    }

    /**
     * Package-private, so other classes in this package, such as the callbacks handed this
     * activity, can call it. Once it is set, pickRegion opens the picker instead of reloading.
     */
    final void markRegionLoaded() {
        regionLoaded = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_auth_skip, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_auth_skip: {
                // Stays null for any level other than 1 or 2, so the prompt then has no message
                // text.
                String message = null;
                if (businessLevel == LEVEL_BIG_BUYER) {
                    message = "跳过认证，您将无法查看商品价格，是否确定？";
                } else if (businessLevel == LEVEL_SMALL_BUYER) {
                    message = "跳过认证，您将无法结算，是否确定？";
                }
                new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                        .content(message)
                        .positiveText("继续认证").positiveColorRes(R.color.positiveColor)
                        .negativeText("跳过").negativeColorRes(R.color.negative_color)
                        .callback(new AuthDialogCallback(this))
                        .show();
                return true;
            }
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads and trims both fields when they exist, and always returns true.
     */
    private boolean readInputs() {
        String name = (nameInput != null ? nameInput.getText().toString().trim() : "");
        String company = (companyInput != null ? companyInput.getText().toString().trim() : "");
        return true;
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.input_name);
        companyInput = (EditText) findViewById(R.id.input_company);
        RelativeLayout rlLicence = (RelativeLayout) findViewById(R.id.rl_licence);
        LinearLayout regionRow = (LinearLayout) findViewById(R.id.ll_auth_select_region);
        RelativeLayout addressRow = (RelativeLayout) findViewById(R.id.rl_address_detail);

        // Small buyers see region and address rows with the licence hidden; big buyers see the
        // reverse. The card image stays visible in both cases.
        if (businessLevel == LEVEL_SMALL_BUYER) {
            addressRow.setVisibility(View.VISIBLE);
            regionRow.setVisibility(View.VISIBLE);
            rlLicence.setVisibility(View.GONE);
            // addressInput and regionText are looked up only for small buyers and stay null
            // otherwise; submitSmallAuth and selectRegion depend on them.
            addressInput = (EditText) findViewById(R.id.et_auth_address);
            regionText = (TextView) findViewById(R.id.txt_auth_select_region);
        } else if (businessLevel == LEVEL_BIG_BUYER) {
            addressRow.setVisibility(View.GONE);
            regionRow.setVisibility(View.GONE);
            rlLicence.setVisibility(View.VISIBLE);
        }
        licenceImage = (ImageView) findViewById(R.id.img_licence);
        cardImage = (ImageView) findViewById(R.id.img_card);
        licenceRemoveView = (ImageView) findViewById(R.id.img_auth_remove_licence);
        cardRemoveView = (ImageView) findViewById(R.id.img_auth_remove_card);

        licenceImage.setOnClickListener(this);
        cardImage.setOnClickListener(this);
        licenceRemoveView.setOnClickListener(this);
        cardRemoveView.setOnClickListener(this);
        regionRow.setOnClickListener(this);

        findViewById(R.id.btn_auth_complete).setOnClickListener(this);

        // One shared photo menu serves both image slots; the item clicks are routed through
        // onClick, which reads uploadTarget to tell the slots apart.
        View view = getLayoutInflater().inflate(R.layout.upitem_popupwindows, null);
        photoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable settings let the popup take focus and react to touches
        // outside its area.
        photoPopup.setFocusable(true);
        photoPopup.setOutsideTouchable(true);
        photoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);

        View photo = view.findViewById(R.id.item_popupwindows_camera);
        photo.setOnClickListener(this);

        photo = view.findViewById(R.id.item_popupwindows_Photo);
        photo.setOnClickListener(this);

        photo = view.findViewById(R.id.item_popupwindows_cancel);
        photo.setOnClickListener(this);
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null checks matter when onCreate redirected to login and the views were never looked
        // up.
        if (nameInput != null) {
            outState.putString("etName", nameInput.getText().toString());
        }
        if (companyInput != null) {
            outState.putString("etCompany", companyInput.getText().toString());
        }
        // The slot a camera or gallery result is awaited for, and the photos chosen so far.
        outState.putInt("uploadTarget", uploadTarget);
        outState.putString("licencePath", licencePath);
        outState.putString("cardPath", cardPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the inputs already exist when a saved name and company are put
        // back.
        super.onRestoreInstanceState(savedInstanceState);
        if (nameInput != null) {
            nameInput.setText(savedInstanceState.getString("etName"));
        }
        if (companyInput != null) {
            companyInput.setText(savedInstanceState.getString("etCompany"));
        }
        // Runs before a pending camera or gallery result arrives, so that result fills its slot.
        uploadTarget = savedInstanceState.getInt("uploadTarget");
        licencePath = savedInstanceState.getString("licencePath");
        cardPath = savedInstanceState.getString("cardPath");
        if (licencePath != null && licenceImage != null) {
            licenceImage.setImageDrawable(new BitmapDrawable(BitmapUtils.decodeScaledBitmap(licencePath, 120, 120)));
            licenceRemoveView.setVisibility(View.VISIBLE);
        }
        if (cardPath != null && cardImage != null) {
            cardImage.setImageDrawable(new BitmapDrawable(BitmapUtils.decodeScaledBitmap(cardPath, 120, 120)));
            cardRemoveView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_licence: {
                // The slot must be recorded before the menu opens, because the camera or gallery
                // result arrives later in a separate call.
                uploadTarget = 0;
                showPhotoMenu();
                break;
            }
            case R.id.img_auth_remove_licence: {
                // Clears the chosen licence and restores the upload placeholder, so submitBigAuth
                // will ask for the licence again.
                licencePath = null;
                licenceImage.setImageResource(R.mipmap.btn_upload);
                licenceRemoveView.setVisibility(View.GONE);
                break;
            }
            case R.id.img_card: {
                uploadTarget = 1;
                showPhotoMenu();
                break;
            }
            case R.id.img_auth_remove_card: {
                cardPath = null;
                cardImage.setImageResource(R.mipmap.btn_upload);
                cardRemoveView.setVisibility(View.GONE);
                break;
            }
            case R.id.ll_auth_select_region: {
                pickRegion();
                break;
            }
            case R.id.btn_auth_complete: {
                // Chooses the submit path by level; for any other level the button does nothing.
                if (businessLevel == LEVEL_SMALL_BUYER) {
                    submitSmallAuth();
                } else if (businessLevel == LEVEL_BIG_BUYER) {
                    submitBigAuth();
                }
                break;
            }
            case R.id.item_popupwindows_camera: {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                // Each slot uses its own temp file, so a card photo does not overwrite a licence
                // photo.
                if (uploadTarget == 0) {
                    takePhoto(LICENCE_TEMP_FILE);
                } else if (uploadTarget == 1) {
                    takePhoto(CARD_TEMP_FILE);
                }
                break;
            }
            case R.id.item_popupwindows_Photo: {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                // The gallery route does not need a file name, because handlePickedImage reads
                // uploadTarget when the result returns.
                pickFromGallery();
                break;
            }
            case R.id.item_popupwindows_cancel: {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                break;
            }
        }
    }

    private void pickRegion() {
        // Hides the keyboard first so it does not cover the picker or the loading indicator.
        hideKeyboard();

        // When regions have not finished loading, each tap starts another load instead of showing
        // the picker.
        if (!regionLoaded) {
            loadingDialog.show();
            loadRegions();
        } else {
            RegionPickerPopup pickerPopup = new RegionPickerPopup(this, new CityPickListener(this));
            pickerPopup.showWithAnimation(this);
        }
    }

    /**
     * Copies the region into consignee, which is what submitSmallAuth sends as "area". An id of 0
     * with an empty name resets the row to its grey hint; any other value shows the name in normal
     * text.
     */
    void selectRegion(String name, int id) {
        if (consignee != null) {
            consignee.setRegion_id(id);
            consignee.setRegion_name(name);
        }
        if (id == 0 && TextUtils.isEmpty(name)) {
            regionText.setText(R.string.hint_consignees_select_region);
            regionText.setTextColor(getResources().getColor(R.color.font_gray_d9));
        } else {
            regionText.setText(name);
            regionText.setTextColor(getResources().getColor(R.color.global_txt));
        }
    }

    private void hideKeyboard() {
        // Only the focused view holds a window token to hide the keyboard from, so nothing happens
        // if no view has focus.
        final View v = getCurrentFocus();
        if (v != null) {
            final InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void submitSmallAuth() {
        // Checks run in form order and stop at the first failure. Each empty text field shakes and
        // shows a toast.
        String realName = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            nameInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            ToastUtil.show(getString(R.string.hint_input_name));
            return;
        }

        String shopName = companyInput.getText().toString().trim();
        if (TextUtils.isEmpty(shopName)) {
            companyInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            ToastUtil.show(getString(R.string.hint_input_company));
            return;
        }

        // A region id of 0 or less means none was picked. consignee is replaced with a fresh
        // object before returning.
        if (consignee == null || consignee.getRegion_id() <= 0) {
            consignee = new Consignee();
            ToastUtil.show("请选择区域");
            return;
        }

        String detailAddress = addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(detailAddress)) {
            addressInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            ToastUtil.show("请输入您的详细地址");
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // Sends plain values, while the big-buyer path encodes each text field with ParamEncoder.
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "setsmallbuyercert");
        params.put("uid", UserStorage.getUserId());

        params.put("name", realName);
        params.put("shopname", shopName);
        params.put("area", consignee.getRegion_id());
        params.put("address", detailAddress);

        ApiLoader.newAPI().applySmallAuth(params).enqueue(new AuthCompleteCallback(this));
    }

    /**
     * Package-private so other classes in the package can show the completion prompt. It also sets
     * the stored user's verify status to 1 and saves it, so later loads of the user see the
     * submitted state.
     */
    final void onSubmitSuccess() {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title(R.string.hint)
                .content("工作人员会在一个工作日内为您完成资质认证。完成资质认证后可以提交订单，将会尽快通知您，请留意")
                .positiveText("知道了").positiveColorRes(R.color.md_blue_100)
                .callback(new AuthFinishDialogCallback(this))
                .show();
        User user = UserStorage.loadUser();
        if (user != null) {
            user.setWine_user_verify_status(1);
            UserStorage.saveUser(user);
        }
    }

    /**
     * Holds the activity through a WeakReference and does nothing after it has been collected. It
     * toasts the server message for any status other than 200, and a generic error when the result
     * is null.
     */
    private class AuthCallback extends BaseCallback<Result> {

        private WeakReference<AuthActivity> activityRef;

        public AuthCallback(AuthActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void success(Result result, Retrofit retrofit) {
            AuthActivity activity = activityRef.get();
            if (activity != null) {
                if (result != null) {
                    if (result.getStatus() != 200) {
                        ToastUtil.show(result.getStatusMsg());
                    }
                } else {
                    ToastUtil.show("服务器异常");
                }
            }
        }

        @Override
        protected void doResponse() {

        }
    }

    private void submitBigAuth() {
        // Text validation matches submitSmallAuth; after that, both image paths must be present in
        // place of region and address.
        String realName = nameInput.getText().toString().trim();


        if (TextUtils.isEmpty(realName)) {
            nameInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            ToastUtil.show(getString(R.string.hint_input_name));
            return;
        }

        String shopName = companyInput.getText().toString().trim();
        if (TextUtils.isEmpty(shopName)) {
            companyInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            ToastUtil.show(getString(R.string.hint_input_company));
            return;
        }


        if (TextUtils.isEmpty(licencePath)) {
            ToastUtil.show(getString(R.string.hint_upload_licence));
            return;
        }
        if (TextUtils.isEmpty(cardPath)) {
            ToastUtil.show(getString(R.string.hint_upload_card));
            return;
        }

        // The paths come from the camera temp files or from the gallery lookup in
        // handlePickedImage.
        File licence = new File(licencePath);
        File card = new File(cardPath);

        RequestBody licenceBody = RequestBody.create(MediaType.parse("image/jpeg"), licence);
        RequestBody cardBody = RequestBody.create(MediaType.parse("image/jpeg"), card);

        // A raw Map because it mixes encoded strings with RequestBody image parts.
        Map params = new HashMap<>();
        params.put("appName", ParamEncoder.encode("member"));
        params.put("action", ParamEncoder.encode("setbigbuyercert"));
        params.put("uid", ParamEncoder.encode("" + UserStorage.getUserId()));
        params.put("name", ParamEncoder.encode(realName));
        params.put("work", ParamEncoder.encode(shopName));
        // The key closes the part name with a quote and appends a filename attribute, so a header
        // written as name="key" also carries a filename. That filename is always the temp-file
        // name, even for a gallery image.
        params.put("liscense\"; filename=\"" + LICENCE_TEMP_FILE + "\"", licenceBody);
        params.put("card\"; filename=\"" + CARD_TEMP_FILE + "\"", cardBody);

        // Any exception while building or queuing the upload shows a generic toast instead of
        // crashing the screen.
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            pendingUpload = ApiLoader.newAPI().applyBigAuth(params);
            pendingUpload.enqueue(new UploadCallback(this));
        } catch (Exception e) {
            ToastUtil.show("发生异常，请检查您的上传资料和图片。关闭此页面重新进行上传");
            e.printStackTrace();
        }
    }

    //拍照
    private void showPhotoMenu() {
        // Anchored to the licence image only to reach the window; it is shown at the bottom of the
        // screen for both slots.
        photoPopup.showAtLocation(licenceImage, Gravity.BOTTOM, 0, 0);
    }

    public void takePhoto(String fileName) {
        // Request code 2 marks camera results in onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有可处理拍照的应用
        if (intent.resolveActivity(getPackageManager()) != null) {
            cameraFile = FileUtils.prepareFile(fileName);
            // EXTRA_OUTPUT makes the camera write the full image to this file rather than
            // returning data in the intent; the result handler reads the file by name.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, 2);
        } else {
            ToastUtil.show("此设备不具有拍照功能");
        }
    }


    /**
     * 打开系统图库
     */
    private void pickFromGallery() {
        // Request code 3 marks gallery results; the chooser lets the user pick which app supplies
        // the image.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent wrapperIntent = Intent.createChooser(photoPickerIntent, "选择一张图片");
        startActivityForResult(wrapperIntent, 3);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // The camera result intent is ignored; on RESULT_OK the path is rebuilt from
            // FileUtils.rootDir plus the temp name, so it must match where FileUtils.prepareFile
            // put the file.
            case 2: {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (uploadTarget == 0) {
                        licencePath = FileUtils.rootDir + LICENCE_TEMP_FILE;
                        Bitmap bitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(licencePath), 120, 120);
                        licenceImage.setImageDrawable(new BitmapDrawable(bitmap));
                        licenceRemoveView.setVisibility(View.VISIBLE);
                    } else if (uploadTarget == 1) {
                        cardPath = FileUtils.rootDir + CARD_TEMP_FILE;
                        Bitmap bitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(cardPath), 120, 120);
                        cardImage.setImageDrawable(new BitmapDrawable(bitmap));
                        cardRemoveView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case 3: {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                // Continues whenever data came back, without checking resultCode.
                if (intent != null) {
                    handlePickedImage(intent);
                }
                break;
            }
        }
    }

    private void handlePickedImage(Intent intent) {
        // Any uploadTarget other than 0, not just 1, fills the card slot.
        Uri imageUri = intent.getData();
        if (uploadTarget == 0) {
            // A path from the media store lets the image be decoded straight from disk at 120x120.
            licencePath = resolveImagePath(imageUri);
            if (licencePath != null) {
                BitmapDrawable drawable = new BitmapDrawable(BitmapUtils.decodeScaledBitmap(licencePath, 120, 120));
                licenceImage.setImageDrawable(drawable);
                licenceRemoveView.setVisibility(View.VISIBLE);
            } else {
                //没找到路径，直接读取图片流
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                    licenceImage.setImageDrawable(new BitmapDrawable(BitmapUtils.scaleBitmap(bitmap, 120, 120)));
                    licenceRemoveView.setVisibility(View.VISIBLE);
                    // With no readable file path, the picture is saved as a file for the upload.
                    FileUtils.ensureDir(FileUtils.rootDir);
                    licencePath = FileUtils.saveBitmap(bitmap, "gallerytempfilelicence");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Mirrors the licence branch for the card slot.
            cardPath = resolveImagePath(imageUri);
            if (cardPath != null) {
                BitmapDrawable drawable = new BitmapDrawable(BitmapUtils.decodeScaledBitmap(cardPath, 120, 120));
                cardImage.setImageDrawable(drawable);
                cardRemoveView.setVisibility(View.VISIBLE);
            } else {
                //没找到路径，直接读取图片流
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                    cardImage.setImageDrawable(new BitmapDrawable(BitmapUtils.scaleBitmap(bitmap, 120, 120)));
                    cardRemoveView.setVisibility(View.VISIBLE);
                    // With no readable file path, the picture is saved as a file for the upload.
                    FileUtils.ensureDir(FileUtils.rootDir);
                    cardPath = FileUtils.saveBitmap(bitmap, "gallerytempfilecard");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private String resolveImagePath(Uri contentUri) {
        String path = null;
        if (contentUri != null) {
            String[] projections = {MediaStore.Images.Media.DATA};
            Cursor cursor;
            // On API levels above 19, a document URI carries an id such as "image:42"; the part
            // after the colon, here "42", is looked up by _ID in external images. Any other URI,
            // and a document id without a colon (downloads give plain "42"), is queried directly.
            if (Build.VERSION.SDK_INT > 19 && DocumentsContract.isDocumentUri(this, contentUri)
                    && DocumentsContract.getDocumentId(contentUri).contains(":")) {
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                final String imageId = split[1];
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, MediaStore.Images.Media._ID + "=?", new String[]{imageId}, null);
            } else {
                cursor = getContentResolver().query(contentUri, projections, null, null, null);
            }
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Only the first row is read, if there is one with the column; otherwise the
                    // path stays null. The finally block always closes the cursor.
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(columnIndex);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 16dp at density 1.5 gives 24.5,
     * which becomes 24.
     */
    private int dpToPx(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
