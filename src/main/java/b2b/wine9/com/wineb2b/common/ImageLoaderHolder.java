package b2b.wine9.com.wineb2b.common;

import android.content.Context;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.util.AppConfig;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

/**
 * Holds one process-wide image loader; init must run before getImageLoader, which otherwise
 * returns null.
 */
public class ImageLoaderHolder {

    private static Context appContext;
    private static d_2 imageLoader;

    public static void init(Context context) {

        // The application context is kept so the static field does not hold on to an Activity.
        appContext = context.getApplicationContext();
        // The same default image is set for three placeholder slots, so every load path falls back
        // to it.
        c_2 options = new c_2.a_2()
                .b(getDefaultImageRes())
                .c(getDefaultImageRes())
                .d(getDefaultImageRes())
                .a(com.c.a.b.a.d_2.EXACTLY)
                .a(new com.c.a.b.c.b_2(500))
                .b(true)
                .d(true)
                .d();

        e_2 configuration = new e_2.a_2(context)
                .b(new com.c.a.a.a.a.c_2(AppConfig.getCacheDir()))
                .b(new com.c.a.a.a.b.c_2())
                .a()
                .a(options)
                .b().c();

        // The loader is fetched and then configured; later calls to init configure the same
        // instance again.
        imageLoader = d_2.a();
        imageLoader.a(configuration);
    }

    public static d_2 getImageLoader() {
        return imageLoader;
    }

    public static int getDefaultImageRes() {
        return R.mipmap.goods_default;
    }
}
