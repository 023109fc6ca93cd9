package com.unionpay.mobile.android.nocard.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.unionpay.mobile.android.session.SessionInfo;
import com.unionpay.mobile.android.strings.UiStrings;
import com.unionpay.mobile.android.utils.AppLog;
import com.unionpay.mobile.android.utils.DensityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the plug-in: a title area over a scrolling content area, the payment's data, one
 * dialog for alerts and loading, and the requests to the payment server. The host activity shows
 * the pages and ends the payment.
 */
public abstract class BaseView extends LinearLayout {

    /** A reply that could not be used; the server's own codes come as they are. */
    protected static final int ERROR_REQUEST = 2;
    /** The server no longer knows the order: the payment cannot go on. */
    protected static final int ERROR_ORDER = 9;

    public final Context context;
    public final SessionInfo.PayInfo payInfo;
    public final PayDialog dialog = new PayDialog();
    public final DrawableLoader drawableLoader = new DrawableLoader();
    protected final RequestHelper requestHelper;
    protected int pageId = 0;
    protected RelativeLayout titleLayout = null;
    protected RelativeLayout contentLayout = null;

    /**
     * The page's views are made later, by initLayout.
     */
    public BaseView(Context context, SessionInfo session) {
        super(context);
        this.context = context;
        this.payInfo = session.payInfo;
        this.requestHelper = new RequestHelper(session);
    }

    /**
     * The activity that shows the pages.
     */
    public interface Host {
        void showPage(int pageId);

        /** Ends the payment with the pay_result for the caller: "success", "fail" or "cancel". */
        void finishPay(String payResult);
    }

    protected abstract void addContent();

    protected abstract void addViews();

    public abstract void onJsonReceived(JSONObject json);

    protected final void initLayout() {
        setOrientation(VERTICAL);
        this.titleLayout = new RelativeLayout(this.context);
        addView(this.titleLayout, new LayoutParams(-1, -2));
        ScrollView scrollView = new ScrollView(this.context);
        this.contentLayout = new RelativeLayout(this.context);
        scrollView.addView(this.contentLayout, new ScrollView.LayoutParams(-1, -2));
        addView(scrollView, new LayoutParams(-1, 0, 1.0F));

        addContent();
        addViews();
    }

    protected final void gotoPage(int page) {
        ((Host) this.context).showPage(page);
    }

    public void onPause() {
    }

    public final boolean isClickBlocked() {
        // a click behind a showing alert or loading dialog
        return this.dialog.isShowing();
    }

    public void onError(int code) {
        showMessage(getErrorMessage(code), isCriticalError(code));
    }

    protected final String getErrorMessage(int code) {
        return (code == ERROR_ORDER) ? UiStrings.current.orderInvalidTip : UiStrings.current.requestFailTip;
    }

    protected final boolean isCriticalError(int code) {
        return code == ERROR_ORDER;
    }

    public final void showError(String message) {
        showMessage(message, false);
    }

    /**
     * An alert; with finish its button ends the payment as failed.
     */
    protected final void showMessage(String message, boolean finish) {
        this.dialog.setListeners(finish ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Host) context).finishPay("fail");
            }
        } : null, null);
        this.dialog.showAlert(UiStrings.current.alertTitle, message, UiStrings.current.confirmText);
    }

    /**
     * The payment cannot go on: the alert ends it.
     */
    protected final void abort(int code) {
        showMessage(getErrorMessage(code), true);
    }

    protected final void finishLoading() {
        this.dialog.dismiss();
    }

    public final void openWebPage(String title, String url) {
        this.context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title));
    }

    protected final ColorStateList getButtonTextColor() {
        return new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} }, new int[] { 0xFFF5F5F5, 0xFFFFFFFF });
    }

    /**
     * Sends requests to the payment server and hands the reply's params to onJsonReceived, a
     * refused request to onError. Replies arrive later on the main thread, as from a network.
     */
    public final class RequestHelper {
        private final SessionInfo session;
        private final Handler handler = new Handler(Looper.getMainLooper());

        RequestHelper(SessionInfo session) {
            this.session = session;
        }

        public SessionInfo getSession() {
            return this.session;
        }

        /**
         * body: the request's members without braces.
         */
        public void send(String action, String body) {
            final String request = "{" + JSONObject.quote("tn") + ":" + JSONObject.quote(this.session.tn) + ","
                    + JSONObject.quote("mode") + ":" + JSONObject.quote(this.session.mode) + ","
                    + JSONObject.quote("cmd") + ":" + JSONObject.quote(action) + ","
                    + JSONObject.quote("params") + ":{" + body + "}}";
            AppLog.debug("uppay", "request: " + action);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    onReply(session.server.post(request));
                }
            });
        }

        /**
         * Asks for the result of a submitted payment after the given seconds.
         */
        public void startQuery(final String action, final String queryId, int seconds) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    send(action, JSONObject.quote("query_id") + ":" + JSONObject.quote(queryId));
                }
            }, seconds * 1000L);
        }

        private void onReply(String reply) {
            JSONObject json;
            try {
                json = new JSONObject(reply);
            } catch (JSONException e) {
                onError(ERROR_REQUEST);
                return;
            }
            String resp = json.optString("resp");
            if ("00".equals(resp)) {
                JSONObject params = json.optJSONObject("params");
                onJsonReceived(params != null ? params : new JSONObject());
            } else {
                AppLog.error("uppay", "resp " + resp + ": " + json.optString("msg"));
                int code = ERROR_REQUEST;
                try {
                    code = Integer.parseInt(resp);
                } catch (NumberFormatException e) {
                    // no code: a request that failed
                }
                onError(code);
            }
        }
    }

    /**
     * One dialog at a time: an alert or a loading notice.
     */
    public final class PayDialog {
        private Dialog current = null;
        private View.OnClickListener confirmListener = null;
        private View.OnClickListener cancelListener = null;

        /**
         * For the next alerts; a null listener only closes the alert.
         */
        public void setListeners(View.OnClickListener confirm, View.OnClickListener cancel) {
            this.confirmListener = confirm;
            this.cancelListener = cancel;
        }

        public void showAlert(String title, String message, String confirm) {
            dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
            builder.setPositiveButton(confirm, new ButtonListener(this.confirmListener));
            if (this.cancelListener != null) {
                builder.setNegativeButton(UiStrings.current.cancelText, new ButtonListener(this.cancelListener));
            }
            this.current = builder.show();
        }

        public void showLoading(String text) {
            dismiss();
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(text);
            progressDialog.setCancelable(false);
            progressDialog.show();
            this.current = progressDialog;
        }

        public boolean isShowing() {
            return (this.current != null) && this.current.isShowing();
        }

        public void dismiss() {
            if (isShowing()) {
                this.current.dismiss();
            }
        }
    }

    private final class ButtonListener implements DialogInterface.OnClickListener {
        private final View.OnClickListener listener;

        ButtonListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (this.listener != null) {
                this.listener.onClick(BaseView.this);
            }
        }
    }

    /**
     * The plug-in's drawables by number: 2008 is the button.
     */
    public final class DrawableLoader {

        public Drawable getDrawable(int id) {
            switch (id) {
            case 2008:
                StateListDrawable button = new StateListDrawable();
                button.addState(new int[] { -android.R.attr.state_enabled }, shape(0xFFC8C8C8));
                button.addState(new int[] { android.R.attr.state_pressed }, shape(0xFF3F84BC));
                button.addState(new int[] {}, shape(0xFF5CA3DA));
                return button;
            default:
                return null;
            }
        }

        private Drawable shape(int color) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setCornerRadius(DensityUtils.dp2px(context, 4.0F));
            return shape;
        }
    }
}
