package b2b.wine9.com.wineb2b;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.NewIPEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static b2b.wine9.com.wineb2b.BuyerSession.call;
import static b2b.wine9.com.wineb2b.BuyerSession.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the account and "mine" tests: opens screens as the app starts them (and closes them after each test,
 * so none stays registered with EventBus), types and clicks, and asks the stand-in server directly, through
 * the app's own API, to set up or read its state.
 */
public abstract class MineTestBase extends ShopTestBase {

    /**
     * The app keeps its Retrofit for the whole sandbox, and a test class that runs without the server may
     * have built it first (B2BApp asks for a session id): dropped before each test, it is built anew for
     * this class's server.
     */
    @Before
    public void pointTheAppAtTheServer() {
        EventBus.getDefault().post(new NewIPEvent());
    }

    /** The user as the server has it now. */
    public static User serverUser(int uid) throws IOException {
        return call(ApiLoader.newAPI().getUserInfoById(params("member", "getuserinfo", "uid", uid))).getResult().get(0);
    }

    /** The status of a login on the server, without storing anything. */
    public static int loginStatus(String name, String password) throws IOException {
        return call(ApiLoader.newAPI().login(params("member", "login", "username", name, "password", password))).getStatus();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Creates, starts and resumes the screen with the Intent its caller built. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screen as leaving it for good does, and opens it anew with the same Intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T reopen(T screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
            }
        }
        return open((Class<T>) screen.getClass(), screen.getIntent());
    }

    /** Destroys the screens a test opened, so none stays registered with EventBus. */
    @After
    public void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
    }

    /** The screen started last (by any screen), which must be of this class. */
    public static Intent started(Class<? extends Activity> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper until some screen is started, then checks it as started() does. */
    public static Intent awaitStarted(Class<? extends Activity> screen) throws Exception {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started(screen);
    }

    /** Opens the screen started last, which must be of this class. */
    public static <T extends Activity> T openStarted(Class<T> screen) {
        return open(screen, started(screen));
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until a dialog (not a loading one) is shown, and returns it. */
    public static AlertDialog awaitAlert() throws Exception {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's positive button (its click arrives through the main looper). */
    public static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until a material dialog whose text starts so is shown, and returns it. */
    public static MaterialDialog awaitMaterialDialog(String text) throws Exception {
        Callable<Boolean> shown = () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith(text);
        idleUntil(shown);
        assertTrue("no dialog: " + text, shown.call());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Leaves the screen a 60 s countdown saved an hour into the last boot, while this boot has just begun. */
    public static void countdownSavedBeforeReboot(Class<? extends Activity> screen) {
        RuntimeEnvironment.getApplication().getSharedPreferences("b2b.wine9.com.wineb2b" + screen.getSimpleName(), 0).edit()
                .putLong("register_timer", 60).putLong("register_timer_out", SystemClock.elapsedRealtime() + 3600_000L).commit();
    }

    /** Picks an options-menu item (the action bar's home included). */
    public static void menu(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
    }
}
