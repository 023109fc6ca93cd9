package b2b.wine9.com.wineb2b.view.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import b2b.wine9.com.wineb2b.AppFlags;
import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopserver.ShopServer;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server switch of a debug build. AppFlags.debug is read once, when AppFlags is loaded. Robolectric
 * keeps one class loader (sandbox) per configuration for all test classes, so where AppFlags was loaded
 * before it stays as it was; the Config below (AppFlags instrumented, nothing else changed) gives this
 * class a sandbox of its own, where AppFlags is first loaded here, with the build's property set, which is
 * then taken away again so that no other class sees it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "b2b.wine9.com.wineb2b.AppFlags")
public class ServerSwitchTest extends MineTestBase {

    private static ShopServer debugServer;

    @BeforeClass
    public static void debugBuildAndDebugServer() throws Exception {
        System.setProperty("wineb2b.debug", "true");
        try {
            assertTrue(AppFlags.debug);
        } finally {
            System.clearProperty("wineb2b.debug");
        }
        debugServer = ShopServer.start(0);
        System.setProperty("wineb2b.debugsite", debugServer.getUrl());
    }

    @AfterClass
    public static void stopDebugServer() {
        System.setProperty("wineb2b.debugsite", server.getUrl());
        debugServer.stop();
    }

    private SettingActivity openSettings() {
        return open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    private void sendFeedback(String content) throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        type(feedback, R.id.feedback_content, content);
        click(feedback, R.id.txt_feedback_commit);
        idleUntil(feedback::isFinishing);
    }

    @Test
    public void switchSendsRequestsToTheDebugServerAndBack() throws Exception {
        ToggleButton toggle = (ToggleButton) openSettings().findViewById(R.id.toggleButton);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        sendFeedback("测试服务器");
        assertTrue(debugServer.feedbacks().contains("测试服务器"));
        assertFalse(server.feedbacks().contains("测试服务器"));

        toggle = (ToggleButton) openSettings().findViewById(R.id.toggleButton);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        sendFeedback("正式服务器");
        assertTrue(server.feedbacks().contains("正式服务器"));

        // not offered to someone signed in
        login("13800000002");
        assertEquals(View.GONE, openSettings().findViewById(R.id.toggleButton).getVisibility());
    }
}
