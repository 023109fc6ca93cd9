/*
 * Stand-in for the UnionPay plug-in's host activity com.unionpay.b.a_2. For now it starts and finishes
 * at once, answering unpaid: extra "pay_result" = "fail".
 */
package com.unionpay.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class a_2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
