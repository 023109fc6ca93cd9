/*
 * Application subclass that stores itself in a static field on creation, so any code can reach the
 * app or its Context, then sets up image loading and requests a session id.
 */
package b2b.wine9.com.wineb2b;

import android.app.Application;
import android.content.Context;

import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.model.net.request.MyRequest;

/**
 * 应用入口：保存全局实例，初始化图片加载并获取 sessionid
 */
public class B2BApp extends Application {

    private static B2BApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoaderHolder.init(this);
        MyRequest.getSessionId();
    }

    /**
     * Returns null until onCreate has run, and getContext below returns the same object.
     */
    public static B2BApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
