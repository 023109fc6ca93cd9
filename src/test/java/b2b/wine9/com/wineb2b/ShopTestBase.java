package b2b.wine9.com.wineb2b;

import android.os.Looper;

import b2b.wine9.com.wineb2b.model.event.NewIPEvent;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.BeforeClass;

import shopserver.ShopServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in shop server on a free loopback port before the app is created and points the app at it; one
 * server serves all the test classes of a sandbox (the app keeps its Retrofit), its state put back to the seed.
 */
public abstract class ShopTestBase {

    protected static ShopServer server;
    private static HttpServer failing;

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

    /** Points the app at a server that answers every request with HTTP status 500 and no body, until the test ends. */
    public static void serverAnswersHttpError() throws IOException {
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        System.setProperty("wineb2b.site", "http://127.0.0.1:" + failing.getAddress().getPort());
        EventBus.getDefault().post(new NewIPEvent());
    }

    @After
    public void backToTheShopServer() {
        if (failing != null) {
            failing.stop(0);
            failing = null;
            System.setProperty("wineb2b.site", server.getUrl());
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
