/*
 * ListView that can draw a SectionIndexOverlay on top of itself and let it handle touches.
 * Enabling fast scroll creates the overlay and gives it the current size; drawing, size changes
 * and adapter changes are passed on to it, and touches go to it first when it exists. Touches it
 * does not take go to a GestureDetector, whose listener shows the overlay on a fling, and then to
 * normal list handling.
 */
package b2b.wine9.com.wineb2b.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {
    /**
     * Null whenever fast scrolling is off; package-visible so IndexGestureListener can reach it.
     */
    SectionIndexOverlay sectionOverlay = null;
    private GestureDetector gestureDetector = null;
    private boolean fastScrolling = false;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrolling;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrolling = enabled;
        if (fastScrolling) {
            if (sectionOverlay == null) {
                sectionOverlay = new SectionIndexOverlay(getContext(), this);
            }
            // The measured size is zero before the first layout; onSizeChanged passes the real
            // size on later.
            sectionOverlay.setViewSize(getMeasuredWidth(), getMeasuredHeight());
        } else {
            if (sectionOverlay != null) {
                sectionOverlay.hide();
                sectionOverlay = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (sectionOverlay != null) {
            // Drawn after the list content so the index sits on top of the rows.
            sectionOverlay.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sectionOverlay != null && sectionOverlay.handleTouch(ev)) {
            return true;
        } else {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getContext(), new IndexGestureListener(this));
            }
            gestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event means child views never receive touches; all of them reach
        // onTouchEvent here.
        return true;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (sectionOverlay != null) {
            sectionOverlay.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (sectionOverlay != null) {
            sectionOverlay.setViewSize(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
