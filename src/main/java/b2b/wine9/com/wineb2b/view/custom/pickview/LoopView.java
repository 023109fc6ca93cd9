/*
 * A wheel picker view that keeps a fractional scroll position in rows, moves it by drags, flings
 * and taps through a GestureDetector and a Scroller, and draws the items around it in onDraw.
 * prepare must run first, because it creates the paints, the scroller and the gesture detector.
 * Each gesture ends in settleTo, which reaches onSettled either at once or when computeScroll sees
 * the animation finish. onSettled then fixes selectedIndex and notifies the LoopListener.
 * setArrayList and setInitPosition cancel any running scroll and jump to a clamped index without
 * notifying.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择器：竖向滚动的列表，中间一行为选中项。拖动或快速滑动后停在某一项上，
 * 然后通过 LoopListener 回调该项的位置。列表项绘制的是 toString() 的结果。
 */
public class LoopView extends View {

    /**
     * VISIBLE_ITEMS / 2 is integer division and gives 2, so onMeasure asks for five rows and
     * onDraw reaches three rows either side of position.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * In MODE_IDLE, computeScroll ignores the scroller. When a fling ends in MODE_FLING, the wheel
     * settles. When the animation ends in MODE_SETTLE, the selection is reported.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_FLING = 1;
    private static final int MODE_SETTLE = 2;

    private ArrayList items = new ArrayList();
    private LoopListener listener;

    private Paint textPaint;
    private Paint centerTextPaint;
    private Paint linePaint;
    private float textSize;
    /**
     * Row height in pixels, textSize * 1.8. It stays 0 until applyTextSize runs, and onDraw skips
     * drawing while it is 0.
     */
    private int itemHeight;

    /**
     * 当前滚动位置，以行为单位，例如 2.5 表示第 2、3 项之间
     */
    private float position;
    /**
     * Changed only by onSettled, setArrayList and setInitPosition, so it lags behind position
     * while the wheel is moving.
     */
    private int selectedIndex;
    private int scrollMode = MODE_IDLE;
    /**
     * Set by onSingleTapUp so that onTouchEvent's ACTION_UP does not call settle on top of the
     * tap's own settleTo.
     */
    private boolean tapped;

    private GestureDetector gestureDetector;
    private Scroller scroller;

    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化画笔和手势，其他方法调用前先调用
     */
    public void prepare() {
        // Keeps a size set by setTextSize before prepare; otherwise the size defaults to 16sp.
        if (textSize == 0) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFAFAFAF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerTextPaint.setColor(0xFF313131);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFD5D5D5);
        linePaint.setStrokeWidth(2);
        // An applyTextSize call made before prepare skipped the paints, so this call gives them
        // their sizes.
        applyTextSize();

        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new WheelGestureListener());
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * @param size 字号，单位 sp
     */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        applyTextSize();
        requestLayout();
        invalidate();
    }

    private void applyTextSize() {
        if (textPaint != null) {
            // For example, a 48px textSize gives side rows 40.8px, a 48px centre row and
            // itemHeight 86.
            textPaint.setTextSize(textSize * 0.85f);
            centerTextPaint.setTextSize(textSize);
        }
        itemHeight = (int) (textSize * 1.8f);
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setArrayList(ArrayList list) {
        // The list is kept by reference. Null becomes an empty list.
        items = list != null ? list : new ArrayList();
        if (scroller != null) {
            scroller.forceFinished(true);
        }
        scrollMode = MODE_IDLE;
        // Keeps the old selection if it is still in range. For example, selectedIndex 7 on a new
        // list of 3 items becomes 2.
        selectedIndex = clamp(selectedIndex);
        position = selectedIndex;
        invalidate();
    }

    /**
     * 设置初始选中项，超出范围时取最后一项
     */
    public void setInitPosition(int index) {
        selectedIndex = clamp(index);
        position = selectedIndex;
        if (scroller != null) {
            scroller.forceFinished(true);
        }
        scrollMode = MODE_IDLE;
        invalidate();
    }

    public int getSelectedItem() {
        return selectedIndex;
    }

    /**
     * For an empty list, size - 1 is -1, so the index becomes -1 and then 0. The result is always
     * between 0 and max(size - 1, 0).
     */
    private int clamp(int index) {
        if (index > items.size() - 1) {
            index = items.size() - 1;
        }
        return index < 0 ? 0 : index;
    }

    private float maxPosition() {
        return items.size() > 0 ? items.size() - 1 : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight * VISIBLE_ITEMS;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the given height, and AT_MOST takes it only when it is smaller than five
        // rows. UNSPECIFIED keeps five rows.
        if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && heightSize < height)) {
            height = heightSize;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textPaint == null || itemHeight == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);

        // For example, position 2.5 gives first = floor(-0.5) = -1 and last = ceil(5.5) = 6. The
        // loop then draws rows 0 to 6, cut off at the list size.
        int first = (int) Math.floor(position - VISIBLE_ITEMS / 2 - 1);
        int last = (int) Math.ceil(position + VISIBLE_ITEMS / 2 + 1);
        for (int i = Math.max(first, 0); i <= last && i < items.size(); i++) {
            float dy = (i - position) * itemHeight;
            Paint paint = Math.abs(dy) < half ? centerTextPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent + descent centres the glyphs
            // vertically on the row's midline.
            float baseline = centerY + dy - (fm.ascent + fm.descent) / 2;
            // 离中间越远越淡
            int alpha = (int) (255 * (1 - Math.min(Math.abs(dy) / (centerY + itemHeight), 0.8f)));
            // For example, with dy = 2 rows and centerY = 2.5 rows, the ratio is 2 / 3.5 = 0.57
            // and alpha is 109. The 0.8 cap keeps alpha at 51 or above.
            paint.setAlpha(alpha);
            canvas.drawText(String.valueOf(items.get(i)), centerX, baseline, paint);
            // Both paints are shared by every row, so alpha must be restored before the next row
            // picks a paint.
            paint.setAlpha(255);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null || items.size() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            tapped = false;
            // Stops parent scroll containers from taking the vertical drag away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // A fling has already set MODE_FLING by ACTION_UP and a tap has set tapped, so only a
        // plain drag settles here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollMode == MODE_IDLE && !tapped) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller == null || scrollMode == MODE_IDLE) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // Converts scroller pixels back to rows. For example, currY 300 with itemHeight 60
            // gives position 5.0.
            position = Math.max(0, Math.min(maxPosition(), scroller.getCurrY() / (float) itemHeight));
            invalidate();
        } else if (scrollMode == MODE_FLING) {
            scrollMode = MODE_IDLE;
            settle();
        } else {
            scrollMode = MODE_IDLE;
            onSettled(Math.round(position));
        }
    }

    /**
     * 滚到离当前位置最近的一项
     */
    private void settle() {
        // Math.round sends 2.5 to 3 and 2.49 to 2.
        settleTo(Math.round(position));
    }

    private void settleTo(int index) {
        index = clamp(index);
        int from = (int) (position * itemHeight);
        int to = index * itemHeight;
        if (from == to) {
            onSettled(index);
        } else {
            // Animates over 200 ms in pixel units, and computeScroll converts each step back to
            // rows.
            scroller.startScroll(0, from, 0, to - from, 200);
            scrollMode = MODE_SETTLE;
            invalidate();
        }
    }

    private void onSettled(int index) {
        // Setting position to the exact index removes the remainder left by the integer pixel
        // scroll.
        position = index;
        selectedIndex = index;
        invalidate();
        if (listener != null) {
            // Fires on every settle, even when the index is the same as before.
            listener.onItemSelected(index);
        }
    }

    private class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Stops a running fling or settle so the finger catches the wheel where it is.
            // MODE_IDLE makes computeScroll stop moving it.
            scroller.forceFinished(true);
            scrollMode = MODE_IDLE;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is positive when the finger moves up, which advances to later items. For
            // example, distanceY 30 with itemHeight 60 adds 0.5. The result is clamped, so there
            // is no overscroll.
            position = Math.max(0, Math.min(maxPosition(), position + distanceY / itemHeight));
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because an upward fling has negative velocityY but must increase
            // position. The bounds span 0 to the last row in pixels.
            scroller.fling(0, (int) (position * itemHeight), 0, (int) -velocityY,
                    0, 0, 0, (int) (maxPosition() * itemHeight));
            scrollMode = MODE_FLING;
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // 点中上下的某一行时滚到该行
            int offset = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
            tapped = true;
            // For example, with height 300 and itemHeight 60, a tap at y = 40 gives round(-110 /
            // 60) = -2, so the wheel moves two rows up.
            settleTo(Math.round(position) + offset);
            return true;
        }
    }
}
