package b2b.wine9.com.wineb2b;

import android.os.Looper;

import b2b.wine9.com.wineb2b.model.event.NewIPEvent;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;

import shopserver.ShopServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in shop server on a free loopback port before the app is created and points the app at it; one
 * server serves all the test classes of a sandbox (the app keeps its Retrofit), its state put back to the seed.
 */
public abstract class ShopTestBase {

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ShopServer.start(0);
        } else {
            server.reset();
        }
        System.setProperty("wineb2b.site", server.getUrl());
        System.setProperty("wineb2b.debugsite", server.getUrl());
        if (Looper.getMainLooper() != null) {
            // An earlier test of this sandbox may have built the app's Retrofit for another site
            EventBus.getDefault().post(new NewIPEvent());
        }
    }

    /** Runs the main looper, where Retrofit and EventBus deliver, until the condition holds (at most 10 s). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
