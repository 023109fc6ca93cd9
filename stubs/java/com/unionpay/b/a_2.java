/*
 * Stand-in for the UnionPay plug-in's host activity com.unionpay.b.a_2: it shows the plug-in's own
 * pages for the transaction number it is given (15: SwipePinView, the swipe and PIN; 16: the
 * reader's page; 8: the result page) against the payment server stand-in (PayServer), and
 * finishes with extra "pay_result": "success", "fail" or "cancel" (back on the swipe page).
 */
package com.unionpay.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.nocard.views.BaseView;
import com.unionpay.mobile.android.session.SessionInfo;
import com.unionpay.mobile.android.swipepin.SwipePinView;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 extends Activity implements BaseView.Host {

    private SessionInfo session;
    private FrameLayout frame;
    private SwipePinView swipePinView;
    private int pageId = 0;
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionInfo(getIntent().getStringExtra("tn"), getIntent().getStringExtra("mode"), new PayServer());
        try {
            session.payInfo.readerInfo = new JSONObject().put("label", "音频刷卡器");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        session.payInfo.readerHint = "请将刷卡器插入手机耳机孔，按提示刷卡并输入密码";
        frame = new FrameLayout(this);
        setContentView(frame);
        showPage(15);
    }

    @Override
    public void showPage(int pageId) {
        this.pageId = pageId;
        frame.removeAllViews();
        switch (pageId) {
            case 16:
                frame.addView(page(session.payInfo.readerInfo.optString("label"), session.payInfo.readerHint, "返回刷卡", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPage(15);
                    }
                }));
                break;
            case 8:
                StringBuilder lines = new StringBuilder();
                for (String line : session.payInfo.resultLines) {
                    lines.append(line).append('\n');
                }
                lines.append(session.payInfo.successInfo);
                frame.addView(page(session.payInfo.resultTitle, lines.toString(), "完成", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishPay("success");
                    }
                }));
                break;
            default:
                if (swipePinView == null) {
                    swipePinView = new SwipePinView(this, session);
                }
                frame.addView(swipePinView);
                break;
        }
    }

    private View page(String title, String text, String button, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        layout.addView(titleView);
        TextView textView = new TextView(this);
        textView.setText(text);
        layout.addView(textView);
        Button buttonView = new Button(this);
        buttonView.setText(button);
        buttonView.setOnClickListener(listener);
        layout.addView(buttonView);
        return layout;
    }

    @Override
    public void finishPay(String payResult) {
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (pageId == 15) {
            finishPay("cancel");
        } else {
            showPage(15);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (swipePinView != null) {
            swipePinView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page let the reader go when the host was left: back on it, the swipe starts over
        if (paused && (pageId == 15)) {
            swipePinView = null;
            showPage(15);
        }
        paused = false;
    }
}
