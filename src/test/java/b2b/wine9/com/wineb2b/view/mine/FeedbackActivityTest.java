/*
 * Tests of the feedback screen. Text is typed and a picture is picked through the photo popup
 * menu; the pick's result is fed back with receiveResult. The picture is a 200×200 JPEG registered
 * as the content of a content Uri. Other cases use a gallery whose query finds no row and a
 * downloads documents provider. After submit, server.feedbacks() returns the sent data as a
 * string, checked for uid, text, device description and an image path.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.DocumentsContract;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.PopupWindow;

import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends MineTestBase {

    private FeedbackActivity openFeedback() {
        // as FeedbackActivity.start builds it
        return open(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
    }

    @Test
    public void feedbackWithAPhotoIsSentWithTheDevice() throws Exception {
        login("13800000002");
        FeedbackActivity feedback = openFeedback();
        type(feedback, R.id.feedback_content, "希望增加夜间配送");
        // a gallery app that gives no file path, only the picture
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 90. Registering it on the resolver makes opening the Uri return these
        // bytes, though no file path exists for it.
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://com.example.gallery/images/3");
        shadowOf(feedback.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        click(feedback, R.id.rl_feedback_photo);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // peekNextStartedActivityForResult gives the intent that the photo item started. Answering
        // it with RESULT_OK and the Uri as data completes the pick.
        shadowOf(feedback).receiveResult(shadowOf(feedback).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        // The delete button over the picture is shown only while a picture is attached.
        assertTrue(feedback.findViewById(R.id.img_feedback_delete).isShown());

        click(feedback, R.id.txt_feedback_commit);
        idleUntil(feedback::isFinishing);
        assertEquals("吐槽成功", toast());
        String sent = server.feedbacks();
        assertTrue(sent, sent.contains("\"uid\":2") && sent.contains("希望增加夜间配送"));
        // The device is sent as Android/release/model built from Build. The image is stored under
        // feedback/2/feedback_image/ for uid 2.
        assertTrue(sent, sent.contains("\"system\":\"Android/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "\""));
        assertTrue(sent, sent.contains("\"image\":\"feedback/2/feedback_image/"));
    }

    /** A gallery whose query finds no row. */
    public static class EmptyGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes the same 200×200 JPEG and registers it as the content of the given Uri, so it can be
     * opened whatever provider the Uri names.
     */
    private static Uri picture(FeedbackActivity feedback, String uri) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse(uri);
        shadowOf(feedback.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        return picked;
    }

    /** Picks from the gallery; a null Uri cancels. */
    private static void pick(FeedbackActivity feedback, Uri picked) {
        click(feedback, R.id.rl_feedback_photo);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked != null ? new Intent().setData(picked) : null);
    }

    @Test
    public void picturesFromAnEmptyGalleryOrTheDownloadsAreAttached() throws Exception {
        login("13800000002");
        FeedbackActivity feedback = openFeedback();
        // The provider is registered under the Uri's authority, so a query reaches EmptyGallery
        // while the picture bytes still come from the registered stream.
        Robolectric.setupContentProvider(EmptyGallery.class, "com.example.emptygallery");
        pick(feedback, picture(feedback, "content://com.example.emptygallery/images/3"));
        assertTrue(feedback.findViewById(R.id.img_feedback_delete).isShown());

        click(feedback, R.id.img_feedback_delete);
        assertFalse(feedback.findViewById(R.id.img_feedback_delete).isShown());
        // a documents provider whose ids have no "type:" part
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // A ResolveInfo for DocumentsContract.PROVIDER_INTERFACE makes the package manager report
        // the downloads authority as a documents provider, so this Uri is treated as a document
        // with id 42.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        pick(feedback, picture(feedback, "content://" + downloads + "/document/42"));
        assertTrue(feedback.findViewById(R.id.img_feedback_delete).isShown());
    }

    @Test
    public void aCancelledPickKeepsThePictureAttached() throws Exception {
        // This class has no @Before, so this test resets the shop itself before counting on the
        // server's feedback data.
        BuyerSession.freshShop();
        login("13800000002");
        FeedbackActivity feedback = openFeedback();
        type(feedback, R.id.feedback_content, "发票抬头能否修改");
        pick(feedback, picture(feedback, "content://com.example.gallery/images/4"));
        // The cancelled second pick must keep the first picture, and that picture must still be
        // uploaded on submit.
        pick(feedback, null);
        assertTrue(feedback.findViewById(R.id.img_feedback_delete).isShown());
        click(feedback, R.id.txt_feedback_commit);
        idleUntil(feedback::isFinishing);
        String sent = server.feedbacks();
        assertTrue(sent, sent.contains("\"image\":\"feedback/2/feedback_image/"));
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        // No login is needed because text of spaces only is refused before sending, with a dialog,
        // and the screen stays open.
        FeedbackActivity feedback = openFeedback();
        type(feedback, R.id.feedback_content, "   ");
        click(feedback, R.id.txt_feedback_commit);
        awaitMaterialDialog("内容不能为空，请输入您的建议或问题");
        assertFalse(feedback.isFinishing());
    }
}
