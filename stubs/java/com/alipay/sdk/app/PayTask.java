/*
 * Stand-in for the Alipay Android SDK's com.alipay.sdk.app.PayTask (not served by any registry).
 * Billing stand-in: nothing is sent anywhere and every payment answers unpaid (never resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Returns the SDK's result string; always "failed" (4000). */
    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
