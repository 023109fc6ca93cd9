/*
 * OkHttp interceptor that logs each request's method and URL at debug level, passes the request
 * on, then logs the response code, URL and elapsed milliseconds.
 */
package b2b.wine9.com.wineb2b.model.net;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 打印请求与响应
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "OkHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        // The nanoTime difference is divided by 1,000,000 to get milliseconds; for example,
        // 250,000,000 ns logs as 250ms.
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        return response;
    }
}
