package b2b.wine9.com.wineb2b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import b2b.wine9.com.wineb2b.view.main.GuidanceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the main screen, catalogue and search tests: starts screens as the app does (and closes them after
 * the test, so none stays registered with EventBus), signs a seeded user in, asks the stand-in server as
 * the app's own API does, and touches views as a finger does.
 */
public final class Screens {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static <A extends Activity> A start(Class<A> type, Intent intent) {
        // set up, shown and, as the window in front, focused
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        started.add(controller);
        return controller.get();
    }

    /** The activity the given one asked to start next, started with that intent. */
    public static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** A later launch: the guide was seen, so the launcher goes on to the main screen. */
    public static Activity startMain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(GuidanceActivity.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        return startNext(start(GuidanceActivity.class, null));
    }

    /**
     * Robolectric leaves the window's own visibility at GONE, which the search field's dropdown reads;
     * this makes it visible as a shown window is. (Windows stay GONE otherwise: a visible one is drawn
     * on every frame, and a spinner's endless animation would keep the looper busy for good.)
     */
    public static void showWindow(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        runFor(50);
    }

    /** The user leaves the screen for another one and comes back to it. */
    public static void comeBack(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().resume();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        started.clear();
    }

    /** A touch down and up in the middle of the view: it clicks only if the view takes clicks. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger drawn vertically over the view from one y to another, in small steps. */
    public static void drag(View v, float fromY, float toY) {
        swipe(v, fromY, toY);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger drawn 400 px up from near the bottom of the view, with no idling after it. */
    public static void pullUp(View view) {
        swipe(view, view.getHeight() - 20, view.getHeight() - 420);
    }

    private static void swipe(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Lets animations and delayed work of the main looper run for that long. */
    public static void runFor(int millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Like idleUntil, but lets the clock run on and draws the window, as the screen would: scrollers
     * move only while their views are drawn.
     */
    public static void drawUntil(View root, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !condition.call(); i++) {
            runFor(50);
            root.draw(canvas);
        }
    }

    /**
     * Robolectric runs a view's animation but never calls the view's own onAnimationEnd, which some
     * views (the refresh spinner) act on; this calls it as the end of the animation would.
     */
    public static void endAnimation(View v) throws Exception {
        runFor(1000);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(v);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
