/*
 * Sets up the shared Universal Image Loader instance with one set of default display options and a
 * disk cache in the app's cache folder, then hands it out. init must run before getImageLoader,
 * which returns null until then; getDefaultImageRes supplies the placeholder shown while loading,
 * for an empty URI and on failure.
 */
package b2b.wine9.com.wineb2b.common;

import android.content.Context;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.util.AppConfig;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderHolder {

    private static Context appContext;
    private static ImageLoader imageLoader;

    public static void init(Context context) {

        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held by this static field.
        appContext = context.getApplicationContext();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(getDefaultImageRes())
                .showImageForEmptyUri(getDefaultImageRes())
                .showImageOnFail(getDefaultImageRes())
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(500))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Cached files are named by the MD5 of their URI and kept with no size limit, and only one
        // decoded size per image stays in memory.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(AppConfig.getCacheDir()))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .writeDebugLogs().build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static int getDefaultImageRes() {
        return R.mipmap.goods_default;
    }
}
