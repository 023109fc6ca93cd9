/*
 * Robolectric tests for the buyer verification form. A level 2 buyer needs a name, a company, a
 * region from the region picker and an address. A level 1 buyer must also attach a licence photo
 * and a card photo, taken with the camera or picked from a gallery. Each successful submit waits
 * for the confirmation dialog and checks the verify status, both stored locally and read from the
 * server. The helpers open the screen with the level extra, fetch the latest popup, make a JPEG,
 * and fake a camera or a gallery app. The last test recreates the screen twice around a camera
 * shot and checks that both photos and the camera's target slot survive.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.custom.pickview.popup.RegionPickerPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest extends MineTestBase {

    private AuthActivity openAuth(int level) throws Exception {
        // as AuthActivity.start builds it
        AuthActivity auth = open(AuthActivity.class, new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra(AuthActivity.EXTRA_BUSINESS_LEVEL, level));
        // The screen shows a loading dialog while it starts up, so typing and clicks begin only
        // after it closes.
        idleUntil(() -> !auth.loadingDialog.isShowing());
        return auth;
    }

    private static PopupWindow popup() {
        // The photo source menu and the region picker are both popup windows, so the latest one is
        // the one the previous click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The picture is 400 by 300 pixels, and the licence later shows at 120 pixels wide, so the
        // screen displays a scaled copy.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera takes the slot's photo into the file it was given; the result is left to the caller. */
    private static Intent takeWithCamera(AuthActivity auth, int slot) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a camera activity for ACTION_IMAGE_CAPTURE makes the capture intent resolve,
        // so the screen can start it for a result.
        shadowOf(auth.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(auth, slot);
        popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent capture = shadowOf(auth).peekNextStartedActivityForResult().intent;
        // Like a camera app, the helper writes the JPEG to the path of the file URI that the
        // screen put in EXTRA_OUTPUT. The result intent itself carries no data.
        try (FileOutputStream out = new FileOutputStream(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
            out.write(picture());
        }
        // The capture intent is handed back undelivered, so the caller chooses which activity
        // instance receives the result and when.
        return capture;
    }

    /** The gallery hands back this picture for the slot; its stream can be read. */
    private static void pickFromGallery(AuthActivity auth, int slot, Uri picked) {
        // Registering a stream for the URI lets the content resolver open it even though no file
        // path stands behind it.
        shadowOf(auth.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture()));
        click(auth, slot);
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The picked URI returns as the result's data, under RESULT_OK, for the same intent the
        // screen just started.
        shadowOf(auth).receiveResult(shadowOf(auth).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    @Test
    public void smallBuyerSendsRegionAndAddress() throws Exception {
        login("13800000003");
        AuthActivity auth = openAuth(2);
        type(auth, R.id.input_name, "王五");
        type(auth, R.id.input_company, "王五便利店");
        click(auth, R.id.btn_auth_complete);
        // Without a region, submitting stops with a toast.
        assertEquals("请选择区域", toast());
        click(auth, R.id.ll_auth_select_region);
        ((RegionPickerPopup) popup()).confirmButton.performClick();
        assertEquals("北京\t北京市\t朝阳区", text(auth, R.id.txt_auth_select_region));
        type(auth, R.id.et_auth_address, "朝阳路1号");
        click(auth, R.id.btn_auth_complete);

        awaitMaterialDialog("工作人员会在一个工作日内");
        // Status 1 must hold both in the locally stored user and on the server, user id 3.
        assertEquals(1, UserStorage.loadUser().getWine_user_verify_status());
        User onServer = serverUser(3);
        assertEquals(1, onServer.getWine_user_verify_status());
        assertEquals("王五", onServer.getReal_name());
    }

    @Test
    public void bigBuyerUploadsCameraAndGalleryPhotos() throws Exception {
        login("13800000004");
        AuthActivity auth = openAuth(1);
        type(auth, R.id.input_name, "赵六");
        type(auth, R.id.input_company, "赵六酒业");
        click(auth, R.id.btn_auth_complete);
        // A level 1 buyer cannot submit without a licence photo.
        assertEquals("请上传营业执照", toast());

        // licence from the camera, which writes the file it was given
        shadowOf(auth).receiveResult(takeWithCamera(auth, R.id.img_licence), Activity.RESULT_OK, null);
        ImageView licence = (ImageView) auth.findViewById(R.id.img_licence);
        // The 400-pixel picture arrives as a 120-pixel-wide bitmap.
        assertEquals(120, ((BitmapDrawable) licence.getDrawable()).getBitmap().getWidth());

        // card from a gallery app that gives no file path
        pickFromGallery(auth, R.id.img_card, Uri.parse("content://com.example.gallery/images/7"));

        click(auth, R.id.btn_auth_complete);
        awaitMaterialDialog("工作人员会在一个工作日内");
        User onServer = serverUser(4);
        assertEquals(1, onServer.getWine_user_verify_status());
        assertEquals("赵六", onServer.getReal_name());
    }

    @Test
    public void galleryPhotosWithoutAMediaPathAreReadFromTheirStream() throws Exception {
        login("13800000004");
        AuthActivity auth = openAuth(1);
        // a downloads document, whose id has no colon
        Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = download.getAuthority();
        documents.providerInfo.packageName = "com.android.providers.downloads";
        documents.providerInfo.name = "com.android.providers.downloads.DownloadStorageProvider";
        // Registering a documents provider for the downloads authority makes this URI count as a
        // document from that provider.
        shadowOf(auth.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        pickFromGallery(auth, R.id.img_licence, download);
        // a cloud album whose rows have no file path column
        Uri cloud = Uri.parse("content://com.example.cloud/photos/9");
        RoboCursor rows = new RoboCursor();
        // The cursor has only a display-name column and one row, so no file path can be read from
        // it.
        rows.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        rows.setResults(new Object[][]{{"9.jpg"}});
        shadowOf(auth.getContentResolver()).setCursor(cloud, rows);
        // Both picks must end with a photo read from the registered stream.
        pickFromGallery(auth, R.id.img_card, cloud);

        // Each remove button shows only when its slot holds a photo, so both gallery picks were
        // accepted.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.img_auth_remove_licence).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.img_auth_remove_card).getVisibility());
    }

    @Test
    public void aRecreatedScreenKeepsItsPhotosAndTheSlotTheCameraFills() throws Exception {
        login("13800000004");
        // setup() takes the screen through create, start and resume. Keeping the controller lets
        // the test recreate the activity as a rotation would.
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra(AuthActivity.EXTRA_BUSINESS_LEVEL, 1)).setup();
        try {
            type(controller.get(), R.id.input_name, "赵六");
            type(controller.get(), R.id.input_company, "赵六酒业");
            pickFromGallery(controller.get(), R.id.img_licence, Uri.parse("content://com.example.gallery/images/7"));
            // rotated after choosing the licence, and again while the camera takes the card
            takeWithCamera(controller.recreate().get(), R.id.img_card);
            AuthActivity back = controller.recreate().get();
            // The result goes only to the instance created after the second rotation, with no data
            // intent. That instance must restore from saved state both the licence and the slot
            // the camera was filling.
            back.onActivityResult(2, Activity.RESULT_OK, null);
            // Handling the camera result shows the loading dialog again, so the checks wait for it
            // to close.
            idleUntil(() -> !back.loadingDialog.isShowing());
            assertEquals(View.VISIBLE, back.findViewById(R.id.img_auth_remove_licence).getVisibility());
            assertEquals(View.VISIBLE, back.findViewById(R.id.img_auth_remove_card).getVisibility());
            click(back, R.id.btn_auth_complete);
            awaitMaterialDialog("工作人员会在一个工作日内");
        } finally {
            // The controller is torn down even when an assertion fails, so the activity does not
            // outlive the test.
            controller.pause().stop().destroy();
        }
    }
}
