package b2b.wine9.com.wineb2b.model.net;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiLoader {

    public static final String WEB_SITE = "http://203.0.113.27";

    public static final String DEBUG_SITE = "http://debug.shop.example";

    private static Retrofit restAdapter = null;

    private ApiLoader() {
    }

    private static Retrofit getRetrofit() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(600, TimeUnit.SECONDS);
        client.setReadTimeout(600, TimeUnit.SECONDS);
        client.setWriteTimeout(600, TimeUnit.SECONDS);
        client.interceptors().add(new LoggingInterceptor());

        restAdapter = new Retrofit.Builder()
                .baseUrl(System.getProperty("wineb2b.site", WEB_SITE))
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
