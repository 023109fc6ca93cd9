/*
 * Collects a written suggestion and an optional image, then sends them to the server as one
 * multipart request. initViews routes every click to onClick. Tapping the photo area opens a
 * bottom popup offering the camera or the gallery. The activity result resolves the chosen picture
 * to a file path kept in imagePath, which the delete button clears and submitFeedback reads.
 * Touches outside the focused text field hide the keyboard, and the typed text and type survive
 * activity recreation through the saved state.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.BitmapUtils;
import b2b.wine9.com.wineb2b.util.DensityUtils;
import b2b.wine9.com.wineb2b.util.DeviceInfo;
import b2b.wine9.com.wineb2b.util.FileUtils;
import b2b.wine9.com.wineb2b.util.ParamEncoder;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-visible message code, so other classes in this package can refer to it.
     */
    static final int MSG_FEEDBACK_SENT = 2323;
    /**
     * Both request codes tell onActivityResult which picker has returned.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CAMERA = 2;

    /**
     * Starts as "0" and is carried across recreation by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private String feedbackType = "0";
    private Spinner feedbackTypeSpinner;
    private EditText contentEditText;
    private String imagePath;                              // 反馈时的图片的路径
    private RelativeLayout photoLayout;                   // 图片显示的布局
    /**
     * Media type given to the uploaded image part.
     */
    private static final MediaType IMAGE_MEDIA_TYPE = MediaType.parse("image/*");

    private PopupWindow popupWindow;
    private LinearLayout popupLayout;
    private ImageView cameraIcon;       // 提交图片的图标
    private ImageView deleteImageView;
    /**
     * File the camera app is asked to write its full-size photo into.
     */
    private File cameraTempFile;

    /**
     * Handler built around this activity instance.
     */
    Handler handler = new FeedbackHandler(this);

    /**
     * Launches the screen with no extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks its views up by id.
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen; other items fall through to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化控件
     */
    protected void initViews() {

        // popwindow
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the popup is then sized to full width and to its content's
        // height.
        View popupView = inflater.inflate(R.layout.upitem_popupwindows, null);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);

        photoLayout = (RelativeLayout) findViewById(R.id.rl_feedback_photo);
        cameraIcon = (ImageView) findViewById(R.id.img_feedback_camera);
        deleteImageView = (ImageView) findViewById(R.id.img_feedback_delete);
        contentEditText = (EditText) findViewById(R.id.feedback_content);
        // This activity is the single listener for all six clickable views, and onClick tells them
        // apart by id.
        findViewById(R.id.txt_feedback_commit).setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
        popupView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
        popupView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
        popupView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
    }

    private void submitFeedback(String content, String imagePath) {
        // Hides the keyboard through the content field's window token.
        hideKeyboard(contentEditText.getWindowToken());

        User user = UserStorage.loadUser();
        // With no stored user the request is sent with uid 0.
        int userId = user == null ? 0 : user.getUser_id();

        Map<String, RequestBody> params = new HashMap<>();
        params.put("appName", ParamEncoder.encode("member"));
        params.put("action", ParamEncoder.encode("addfeedback"));
        params.put("uid", ParamEncoder.encode(userId + ""));
        params.put("content", ParamEncoder.encode(content));
        // Produces a value such as "Android/<system version>/<device model>".
        params.put("system", ParamEncoder.encode("Android/" + DeviceInfo.getSystemVersion() + "/" + DeviceInfo.getDeviceModel()));
        
        if (!TextUtils.isEmpty(imagePath)) {
            File imageFile = new File(imagePath);
            // The map key ends up inside the part's name="..." header, so its embedded quotes
            // close the name and add a filename. For cameratempfile.jpg the part reads
            // name="feedback_image"; filename="cameratempfile.jpg".
            params.put("feedback_image\"; filename=\"" + imageFile.getName() + "\"", RequestBody.create(IMAGE_MEDIA_TYPE, imageFile));
        }

        // The request runs asynchronously, and its callback is given this activity.
        ApiLoader.newAPI().feedback(params).enqueue(new FeedbackCallback(this));
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the popup after any of its items (camera, photo, cancel). For
        // the photo area it is shown again straight away.
        popupWindow.dismiss();
        switch (v.getId()) {
            case R.id.rl_feedback_photo:
                // 设置popwindow显示位置
                popupWindow.showAtLocation(contentEditText, Gravity.BOTTOM, 0, 0);

                break;
            // Resets the preview to the placeholder, so the next submit carries no image part.
            case R.id.img_feedback_delete:
                imagePath = null;
                photoLayout.setBackgroundResource(R.mipmap.pic_ff);
                cameraIcon.setVisibility(View.VISIBLE);
                deleteImageView.setVisibility(View.INVISIBLE);
                break;
            case R.id.txt_feedback_commit:
                // Trimming makes whitespace-only input count as empty, which shows the dialog
                // instead of sending.
                String content = contentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                            .content("内容不能为空，请输入您的建议或问题")
                            .positiveText("知道啦")
                            .positiveColorRes(R.color.positiveColor)
                            .show();
                } else {
                    // imagePath may be null here, in which case no image is attached.
                    submitFeedback(content, imagePath);
                }
                break;
            case R.id.item_popupwindows_camera:
                // 打开相机
                openCamera();
                break;
            case R.id.item_popupwindows_Photo:
                // 打开相册
                openGallery();
                break;
            default:
                break;
        }
    }

    /**
     * 打开相机拍照
     */
    public void openCamera() {
        // The resolveActivity check keeps startActivityForResult from failing on devices with no
        // camera app.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The photo is written to this file rather than returned as a thumbnail in the result
            // intent.
            cameraTempFile = FileUtils.prepareFile("cameratempfile.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTempFile));
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            ToastUtil.show("此设备不具有拍照功能");
        }
    }

    /**
     * 打开相册选取照片
     */
    private void openGallery() {
        // Any image-providing app can answer, and the chooser lets the user pick which one.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

        Intent chooser = Intent.createChooser(intent, "选择一张图片");
        startActivityForResult(chooser, REQUEST_CODE_GALLERY);
    }

    /**
     * 处理选择图片或照片后返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a returned result clears the previous image path, so a cancelled camera shot or
        // gallery pick keeps the image that is attached and shown.
        if (resultCode == RESULT_OK) {
            imagePath = null;
        }
        // The switch runs whatever the resultCode is; the gallery branch checks only that data is
        // present.
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                if (data != null) {
                    handlePickedImage(data);
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Rebuilds the path from FileUtils.rootDir and the same name openCamera passed
                    // to prepareFile, instead of reading cameraTempFile.
                    imagePath = FileUtils.rootDir + "cameratempfile.jpg";
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                    // A 16dp corner radius is converted to pixels for both radii before the
                    // preview is set; gallery images are not rounded.
                    bitmap = BitmapUtils.toRoundCorner(bitmap, DensityUtils.dp2px(this, 16), DensityUtils.dp2px(this, 16));
                    photoLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    cameraIcon.setVisibility(View.INVISIBLE);
                    deleteImageView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void handlePickedImage(Intent data) {
        // The image is resolved to a file path first; a stream from the content resolver is used
        // only when no path is found.
        Uri uri = data.getData();

        imagePath = getImagePathFromUri(uri);
        if (imagePath != null) {

            // The whole file is decoded at full size for the preview.
            photoLayout.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(imagePath)));
            cameraIcon.setVisibility(View.INVISIBLE);
            deleteImageView.setVisibility(View.VISIBLE);
        } else {
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                photoLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                cameraIcon.setVisibility(View.INVISIBLE);
                deleteImageView.setVisibility(View.VISIBLE);
                // With no readable file path, the picture is saved as a file for the upload.
                FileUtils.ensureDir(FileUtils.rootDir);
                imagePath = FileUtils.saveBitmap(bitmap, "feedbacktempfile");
            } catch (FileNotFoundException e) {
                // On failure the stack trace is printed, imagePath stays null and the preview is
                // left as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Lint's API check is silenced because the DocumentsContract calls sit behind the KITKAT
     * version test.
     */
    @SuppressLint("NewApi")
    private String getImagePathFromUri(Uri uri) {

        if (uri == null) {
            return null;
        }

        String filePath = null;

        // Only the DATA column, which holds the file path, is requested.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor;

        // The media provider's document URIs cannot be queried for the DATA column directly, so the
        // row is looked up in the shared image table by its _ID instead; other documents (such as
        // downloads) are queried directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                DocumentsContract.isDocumentUri(FeedbackActivity.this, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String wholeId = DocumentsContract.getDocumentId(uri);
            // Document ids from the media provider take the form type:id, so "image:42" yields
            // "42".
            String id = wholeId.split(":")[1];
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    filePathColumn, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
        } else {
            // Plain content URIs, such as those from a gallery app, are asked for the DATA column
            // directly.
            cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        }

        // A null cursor, an empty one or a null DATA value make the method return null, letting the
        // caller fall back to reading the stream; the cursor is closed on every path.
        try {
            int column = cursor.getColumnIndex(filePathColumn[0]);
            cursor.moveToFirst();
            filePath = cursor.getString(column);
        } catch (NullPointerException | CursorIndexOutOfBoundsException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    // 防止意外情况（如翻转屏幕）时数据丢失
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores what onSaveInstanceState stored; contentEditText already exists because
        // onCreate ran initViews.
        feedbackType = savedInstanceState.getString("type");
        contentEditText.setText(savedInstanceState.getString("content"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are written before the base class saves the rest of the state.
        outState.putString("type", feedbackType);
        outState.putString("content", contentEditText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        feedbackType = null;
        super.onDestroy();
    }

    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, so a drag triggers at most one check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lands outside its
     * bounds in window coordinates. For a field at left 0, top 200, width 1080 and height 300,
     * bottom is 500, so a touch at y=600 hides the keyboard. The comparisons are strict, so a
     * touch exactly on an edge also counts as outside.
     */
    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // A null token (no focused window) is ignored.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name. If getIdentifier finds no
     * such resource it returns 0, and getDimensionPixelSize then throws
     * Resources.NotFoundException.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
}
