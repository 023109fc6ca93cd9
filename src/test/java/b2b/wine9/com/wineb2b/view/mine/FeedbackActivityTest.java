package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.PopupWindow;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://com.example.gallery/images/3");
        shadowOf(feedback.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        click(feedback, R.id.rl_feedback_photo);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        assertTrue(feedback.findViewById(R.id.img_feedback_delete).isShown());

        click(feedback, R.id.txt_feedback_commit);
        idleUntil(feedback::isFinishing);
        assertEquals("吐槽成功", toast());
        String sent = server.feedbacks();
        assertTrue(sent, sent.contains("\"uid\":2") && sent.contains("希望增加夜间配送"));
        assertTrue(sent, sent.contains("\"system\":\"Android/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "\""));
        assertTrue(sent, sent.contains("\"image\":\"feedback/2/feedback_image/"));
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        FeedbackActivity feedback = openFeedback();
        type(feedback, R.id.feedback_content, "   ");
        click(feedback, R.id.txt_feedback_commit);
        awaitMaterialDialog("内容不能为空，请输入您的建议或问题");
        assertFalse(feedback.isFinishing());
    }
}
