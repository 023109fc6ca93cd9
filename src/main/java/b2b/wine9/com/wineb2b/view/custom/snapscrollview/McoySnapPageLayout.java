package b2b.wine9.com.wineb2b.view.custom.snapscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two pages stacked one above the other, each as tall as this layout. Dragging up on the first
 * page once it is scrolled to its bottom snaps to the second page; dragging down on the second
 * page once it is at its top snaps back. All other touches go to the pages.
 */
public class McoySnapPageLayout extends ViewGroup {

    /**
     * A page of the layout: its root view and whether its content is scrolled to the top or bottom.
     */
    public interface SnapPage {
        View getRootView();

        boolean isAtTop();

        boolean isAtBottom();
    }

    private static final int SNAP_DURATION = 400;

    private SnapPage topPage;
    private SnapPage bottomPage;
    private int currentPage = 0;

    private Scroller scroller;
    private int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    public McoySnapPageLayout(Context context) {
        this(context, null);
    }

    public McoySnapPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public McoySnapPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSnapPages(SnapPage top, SnapPage bottom) {
        removeAllViews();
        topPage = top;
        bottomPage = bottom;
        addView(top.getRootView());
        addView(bottom.getRootView());
        currentPage = 0;
        scroller.forceFinished(true);
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        if (!dragging && scroller.isFinished()) {
            scrollTo(0, currentPage * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (topPage == null || bottomPage == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                if (!scroller.isFinished()) {
                    // a touch during the snap takes the page over where it is
                    scroller.abortAnimation();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    if (currentPage == 0 && dy < 0 && topPage.isAtBottom()) {
                        dragging = true;
                    } else if (currentPage == 1 && dy > 0 && bottomPage.isAtTop()) {
                        dragging = true;
                    }
                }
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snap();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int target = getScrollY() + (int) (lastY - ev.getY());
                    // only between the two pages
                    target = Math.max(0, Math.min(getHeight(), target));
                    scrollTo(0, target);
                }
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snap();
                }
                return true;
        }
        return true;
    }

    /**
     * Settles on a page: a drag of more than a quarter of the height turns the page, a shorter one
     * springs back.
     */
    private void snap() {
        dragging = false;
        int height = getHeight();
        int scrollY = getScrollY();
        if (currentPage == 0) {
            currentPage = scrollY > height / 4 ? 1 : 0;
        } else {
            currentPage = scrollY < height * 3 / 4 ? 0 : 1;
        }
        int target = currentPage * height;
        scroller.startScroll(0, scrollY, 0, target - scrollY, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
