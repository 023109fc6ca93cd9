/*
 * Robolectric test that launches the app from GuidanceActivity and follows its hand-off to the
 * next screen. It then lets the main looper run for three seconds, draws the shown window into
 * target/screen.png and prints every visible non-empty text. With guide.seen set, the first-launch
 * flag is stored as false beforehand, so the launcher takes its later-launch path.
 */
package b2b.wine9.com.wineb2b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.view.main.GuidanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in server, then the app from its launcher (B2BApp, GuidanceActivity); saves the screen as
 * target/screen.png and prints its texts. -Dguide.seen=true starts as a later launch does, after the guide was seen.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ShopTestBase {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a system property, so this runs only with -Dguide.seen=true;
        // commit() writes synchronously, before the activity reads the flag.
        if (Boolean.getBoolean("guide.seen")) {
            app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        }
        Activity activity = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next screen is built with the started Intent only when the first screen both started
        // it and finished itself; otherwise the first screen is the one captured.
        if (next != null && activity.isFinishing()) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        final Activity shown = activity;
        final long end = System.currentTimeMillis() + 3000;
        // idleUntil keeps running the main looper so delayed work and server replies land; its own
        // cap is about 10 s, so this 3 s deadline is what ends it.
        idleUntil(() -> System.currentTimeMillis() > end);
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + ", saved as " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, so texts inside hidden containers
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
