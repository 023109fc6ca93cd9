/*
 * Hands out OkAPIs proxies from one cached Retrofit, which is built on the first newAPI call. Its
 * base URL comes from getSite, which reads the serverswitch preference and optional system
 * properties. A NewIPEvent on the default EventBus nulls that cache, so the next call rebuilds;
 * proxies made earlier keep their old base URL.
 */
package b2b.wine9.com.wineb2b.model.net;

import android.content.Context;

import b2b.wine9.com.wineb2b.B2BApp;
import b2b.wine9.com.wineb2b.model.event.NewIPEvent;

import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiLoader {

    public static final String WEB_SITE = "https://203.0.113.27";

    public static final String DEBUG_SITE = "https://debug.shop.example";

    /**
     * null means the next newAPI call must build a new Retrofit.
     */
    private static Retrofit restAdapter = null;

    static {
        // 切换服务器后丢弃缓存的 Retrofit，下次请求按新地址重建
        EventBus.getDefault().register(new ApiLoader());
    }

    private ApiLoader() {
    }

    /**
     * EventBus finds this through its onEvent naming convention and by default calls it on the
     * posting thread.
     */
    public void onEvent(NewIPEvent event) {
        restAdapter = null;
    }

    /**
     * 设置页的服务器开关打开时用测试服务器；两个地址都可由系统属性指定
     */
    private static String getSite() {
        boolean debugServer = B2BApp.getInstance().getSharedPreferences("b2b.wine9.com.wineb2b", Context.MODE_PRIVATE)
                .getBoolean("serverswitch", false);
        return debugServer ? System.getProperty("wineb2b.debugsite", DEBUG_SITE) : System.getProperty("wineb2b.site", WEB_SITE);
    }

    private static Retrofit getRetrofit() {
        OkHttpClient client = new OkHttpClient();
        // 600 s, ten minutes, for each of connect, read and write.
        client.setConnectTimeout(600, TimeUnit.SECONDS);
        client.setReadTimeout(600, TimeUnit.SECONDS);
        client.setWriteTimeout(600, TimeUnit.SECONDS);
        client.interceptors().add(new LoggingInterceptor());

        restAdapter = new Retrofit.Builder()
                .baseUrl(getSite())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return restAdapter;
    }

    public static OkAPIs newAPI() {
        if (restAdapter == null) {
            restAdapter = getRetrofit();
        }
        return restAdapter.create(OkAPIs.class);
    }

}
