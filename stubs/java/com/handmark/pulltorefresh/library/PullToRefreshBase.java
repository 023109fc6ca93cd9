// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no registry serves.
// A small working replacement with only the members the app calls: pulling down at the top calls
// onPullDownToRefresh, pulling up at the end (or scrolling to the end) calls onPullUpToRefresh, as the mode allows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This stub's Mode has four values; the library's Mode also has MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private final T refreshableView;
    private final TextView footerText;
    private final int touchSlop;
    private final int pullDistance;
    /**
     * The mode starts as PULL_FROM_START and changes only through setMode. In this stub the
     * constructor ignores a mode set in the layout XML, which the library reads from its ptrMode
     * attribute.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private int pulling = PULL_NONE;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (48 * getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footerText = createStateText(context);
        addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The text shown at the start while pulling down; null when there is none. */
    protected abstract TextView getHeaderText();

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected TextView createStateText(Context context) {
        TextView text = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        return text;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        if (!refreshing) {
            showState(PULL_NONE, null);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        showState(PULL_NONE, null);
    }

    /** Called when the list comes to rest at its end: loads the next page like a pull up. */
    protected void onReachedEnd() {
        if (!refreshing && pulling == PULL_NONE && mode.canPullEnd()) {
            startRefresh(PULL_END);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing || pulling != PULL_NONE) {
                    return pulling != PULL_NONE;
                }
                float dy = ev.getY() - downY;
                if (dy > touchSlop && mode.canPullStart() && isReadyForPullStart()) {
                    pulling = PULL_START;
                } else if (dy < -touchSlop && mode.canPullEnd() && isReadyForPullEnd()) {
                    pulling = PULL_END;
                }
                return pulling != PULL_NONE;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing under the finger took the touch: keep it here so a pull on an empty list works.
                downY = ev.getY();
                pulling = PULL_NONE;
                return mode != Mode.DISABLED && !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (pulling == PULL_NONE && !refreshing) {
                    onInterceptTouchEvent(ev);
                }
                if (pulling != PULL_NONE) {
                    boolean far = Math.abs(ev.getY() - downY) > pullDistance;
                    if (pulling == PULL_START) {
                        // Fixed Chinese prompts shown as plain text; the library takes its labels
                        // from string resources and shows them in animated header and footer
                        // layouts.
                        showState(pulling, far ? "松开刷新" : "下拉刷新");
                    } else {
                        showState(pulling, far ? "松开加载更多" : "上拉加载更多");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pulled = pulling;
                pulling = PULL_NONE;
                if (pulled != PULL_NONE && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(ev.getY() - downY) > pullDistance) {
                    startRefresh(pulled);
                } else if (!refreshing) {
                    showState(PULL_NONE, null);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh(int from) {
        refreshing = true;
        showState(from, "正在加载...");
        if (listener == null) {
            return;
        }
        if (from == PULL_START) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }

    private void showState(int at, String text) {
        TextView headerText = getHeaderText();
        if (headerText != null) {
            headerText.setText(at == PULL_START ? text : null);
            headerText.setVisibility(at == PULL_START ? View.VISIBLE : View.GONE);
        }
        footerText.setText(at == PULL_END ? text : null);
        footerText.setVisibility(at == PULL_END ? View.VISIBLE : View.GONE);
    }
}
