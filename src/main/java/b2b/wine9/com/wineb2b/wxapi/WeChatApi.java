/*
 * Holds one process-wide IWXAPI, the app id it was made with, and a weak link to the page paying
 * now. WeChatPayRequest creates or replaces the API from the prepay app id, and WXPayEntryActivity
 * reuses it to read WeChat's reply. dispatch posts each result to the main thread, where it goes
 * to the registered page according to that page's type.
 */
package b2b.wine9.com.wineb2b.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import b2b.wine9.com.wineb2b.view.payment.PaymentActivity;
import b2b.wine9.com.wineb2b.view.payment.PaymentErrorActivity;
import b2b.wine9.com.wineb2b.view.payment.RePaymentActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信支付：保存 IWXAPI 和正在支付的页面，把支付结果交回该页面
 */
public class WeChatApi {

    private static IWXAPI api;
    private static String appId;
    /**
     * 弱引用，支付期间离开的页面不会被留住
     */
    private static WeakReference<Activity> activityRef;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 记下正在支付的页面（页面在发起支付之后才登记）
     */
    public static void register(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 商户的 appId 来自预支付结果，换了 appId 时重新创建
     */
    static IWXAPI getApi(Context context, String id) {
        // Example: an API made for app id A meets a prepay for id B, so it is rebuilt and
        // registered for B; a null id, as from the one-argument form, keeps the current API.
        if (api == null || (id != null && !id.equals(appId))) {
            appId = id;
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
            api.registerApp(appId);
        }
        return api;
    }

    static IWXAPI getApi(Context context) {
        return getApi(context, appId);
    }

    /**
     * 支付结果：0 成功，-2 用户取消，其他失败。投递到主线程，登记总在投递之前
     */
    public static void dispatch(final int errCode, final String errStr) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef != null ? activityRef.get() : null;
                // Clearing first means a page gets at most one result; a later result, or a page
                // of none of the three types, gets nothing.
                activityRef = null;
                if (activity instanceof PaymentActivity) {
                    ((PaymentActivity) activity).onPayResult(errCode, errStr);
                } else if (activity instanceof PaymentErrorActivity) {
                    ((PaymentErrorActivity) activity).onPayResult(errCode, errStr);
                } else if (activity instanceof RePaymentActivity) {
                    ((RePaymentActivity) activity).onWxPayResult(errCode, errStr);
                }
            }
        });
    }
}
