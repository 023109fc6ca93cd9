// Stand-in for the shop's server (POST /api.php?app=api), which can't be had here.
// It listens on loopback (127.0.0.1) only; state lives in memory, seeded from stubs/server/shop-data.json.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The HTTP side: binds to 127.0.0.1, parses form and multipart bodies, hands them to {@link ShopState}
 * and serves the placeholder product images under /img/.
 */
public class ShopServer {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset ISO = Charset.forName("ISO-8859-1");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("[;:]\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern IMAGE_NAME = Pattern.compile("/img/([A-Za-z0-9_]+)\\.png");

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile ShopState state;
    private final String url;
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private ShopServer(int port, JsonObject seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        state = new ShopState(seed, url);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port), seeded from the data file. */
    public static ShopServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        return new ShopServer(port, readSeed());
    }

    private static JsonObject readSeed() throws IOException {
        String text = new String(Files.readAllBytes(dataFile().toPath()), UTF8);
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** The property shop.data wins; otherwise stubs/server/shop-data.json under the working directory. */
    static File dataFile() throws IOException {
        String prop = System.getProperty("shop.data");
        File f = new File(prop != null && !prop.isEmpty() ? prop : "stubs/server/shop-data.json");
        if (!f.isFile()) {
            throw new IOException("shop data file not found: " + f.getAbsolutePath());
        }
        return f;
    }

    /** Puts the state back to the seed of the data file. */
    public void reset() throws IOException {
        state = new ShopState(readSeed(), url);
    }

    /** The feedback received so far, as JSON text (for tests). */
    public String feedbacks() {
        return state.feedbackText();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ShopServer server = start(port);
        System.out.println(server.getUrl());
        Thread.currentThread().join();
    }

    // ---- requests ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher img = IMAGE_NAME.matcher(path == null ? "" : path);
            if (img.matches()) {
                send(ex, 200, "image/png", image(img.group(1)));
                return;
            }
            if (!"/api.php".equals(path)) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
                return;
            }
            JsonObject reply;
            try {
                Map<String, String> query = new HashMap<String, String>();
                parseForm(ex.getRequestURI().getRawQuery(), query);
                ShopState.require("POST".equalsIgnoreCase(ex.getRequestMethod()) && "api".equals(query.get("app")),
                        404, "接口不存在");
                reply = state.dispatch(parseBody(ex));
            } catch (ShopState.ShopError e) {
                reply = ShopState.reply(e.status, e.getMessage(), new JsonArray());
            } catch (IllegalArgumentException e) {
                reply = ShopState.reply(400, "请求格式错误", new JsonArray());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = ShopState.reply(500, "服务器内部错误", new JsonArray());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static ShopState.Req parseBody(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        ShopState.Req req = new ShopState.Req();
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, req);
        } else {
            parseForm(new String(body, UTF8), req.p);
        }
        return req;
    }

    static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Minimal multipart/form-data: text parts go to p, parts with a filename to files. The body is read
     * as ISO-8859-1, one char per byte, so the parts can be cut with String methods and turned back into bytes.
     */
    static void parseMultipart(byte[] body, String contentType, ShopState.Req req) {
        Matcher b = BOUNDARY.matcher(contentType);
        ShopState.require(b.find(), 400, "请求格式错误");
        String text = new String(body, ISO);
        String delim = "--" + b.group(1);
        int pos = text.indexOf(delim);
        while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
            int head = text.indexOf("\r\n", pos) + 2;
            int data = text.indexOf("\r\n\r\n", head);
            int next = data < 0 ? -1 : text.indexOf("\r\n" + delim, data + 4);
            if (head < 2 || next < 0) {
                break;
            }
            String headers = new String(text.substring(head, data).getBytes(ISO), UTF8);
            byte[] value = text.substring(data + 4, next).getBytes(ISO);
            Matcher name = PART_NAME.matcher(headers);
            Matcher file = PART_FILE.matcher(headers);
            if (name.find() && file.find()) {
                req.files.put(name.group(1), value);
                req.fileNames.put(name.group(1), file.group(1));
            } else if (name.reset().find()) {
                req.p.put(name.group(1), new String(value, UTF8));
            }
            pos = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- placeholder images ----

    /** A plain PNG: light background and one solid shape, its colour taken from the name. */
    private byte[] image(String name) throws IOException {
        byte[] cached = images.get(name);
        if (cached != null) {
            return cached;
        }
        boolean banner = name.startsWith("activity_");
        int w = banner ? 720 : 400;
        int h = banner ? 300 : 400;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF5F2ED));
        g.fillRect(0, 0, w, h);
        float hue = (name.hashCode() & 0xFFFF) / 65535f;
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.72f));
        if (banner) {
            g.fillRoundRect(w / 12, h / 6, w * 5 / 6, h * 2 / 3, 48, 48);
        } else {
            g.fillOval(w / 5, h / 5, w * 3 / 5, h * 3 / 5);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        byte[] bytes = out.toByteArray();
        images.put(name, bytes);
        return bytes;
    }
}
