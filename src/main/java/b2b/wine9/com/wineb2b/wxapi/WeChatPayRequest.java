/*
 * sendPayRequest posts the order reference, fee and user id to the server, and PrepayCallback
 * takes the first WXPrepay of the reply, gets the API for its app id and copies its fields into a
 * PayReq for WeChat. Each failure before WeChat opens, whether an empty reply, a failed request,
 * WeChat not installed or sendReq refused, goes to WeChatApi.dispatch with ERR_COMM, so the
 * registered page hears of it just as it hears of a real payment result.
 */
package b2b.wine9.com.wineb2b.wxapi;

import android.app.Activity;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.WXPrepay;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.Retrofit;

/**
 * 微信支付请求：先向服务器取预支付单，再调起微信。结果经 WeChatApi 交回页面
 */
public class WeChatPayRequest {

    private final Activity activity;

    public WeChatPayRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param orderRef 订单（多个用"-"连接）
     * @param totalFee 金额，单位分
     */
    public void sendPayRequest(String orderRef, String totalFee) {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "order");
        params.put("action", "getwxprepayid");
        params.put("uid", UserStorage.getUserId());
        params.put("orderRef", orderRef);
        params.put("totalFee", totalFee);
        ApiLoader.newAPI().getWXPrepayId(params).enqueue(new PrepayCallback(activity));
    }

    private static class PrepayCallback extends BaseCallback<Result<WXPrepay>> {

        /**
         * Weak, so a pending network call does not keep a page that has been left alive.
         */
        private WeakReference<Activity> activityRef;

        PrepayCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void success(Result<WXPrepay> result, Retrofit retrofit) {
            Activity activity = activityRef.get();
            // The page is gone: the reply is dropped without any dispatch.
            if (activity == null) {
                return;
            }
            if (result.getResult() == null || result.getResult().isEmpty()) {
                failed();
                return;
            }
            // Only the first entry of the result list is used.
            WXPrepay prepay = result.getResult().get(0);
            IWXAPI api = WeChatApi.getApi(activity, prepay.getAppid());
            if (!api.isWXAppInstalled()) {
                WeChatApi.dispatch(BaseResp.ErrCode.ERR_COMM, "未安装微信");
                return;
            }
            PayReq req = new PayReq();
            req.appId = prepay.getAppid();
            req.partnerId = prepay.getPartnerid();
            req.prepayId = prepay.getPrepayid();
            req.packageValue = prepay.getPackageValue();
            req.nonceStr = prepay.getNoncestr();
            req.timeStamp = prepay.getTimestamp();
            req.sign = prepay.getSign();
            // A true return means WeChat took the request, and the payment outcome arrives later
            // through WXPayEntryActivity; false gets a failure at once.
            if (!api.sendReq(req)) {
                WeChatApi.dispatch(BaseResp.ErrCode.ERR_COMM, "调起微信失败");
            }
        }

        @Override
        protected void failed() {
            WeChatApi.dispatch(BaseResp.ErrCode.ERR_COMM, "获取微信支付信息失败");
        }
    }
}
