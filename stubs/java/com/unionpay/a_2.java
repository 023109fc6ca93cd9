/*
 * Stand-in for the UnionPay plug-in's entry class com.unionpay.a_2 (its UPPayAssistEx.startPayByJAR):
 * starts the plug-in's host activity for result with the transaction number and mode.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class a_2 {

    /** Any request code except 8888 (the caller's address picker) reaches the caller as the pay result. */
    public static final int REQUEST_CODE = 10;

    public static void a(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
