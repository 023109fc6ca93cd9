/*
 * Draws a strip of section labels along the right edge of a ListView, plus a large centred preview
 * of the label under the finger, and turns touches on the strip into jumps to the matching list
 * position. Labels and positions come from the adapter when it implements SectionIndexer. setState
 * records one of four states and schedules ticks to IndexerHandler, which steps the shared alpha
 * and redraws the list, while draw reads that alpha.
 */
package b2b.wine9.com.wineb2b.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 首字母索引
 */
public class SectionIndexOverlay {
    final static int STATE_HIDING = 3;
    final static int STATE_HIDDEN = 0;
    final static int STATE_SHOWN = 2;
    final static int STATE_SHOWING = 1;

    int state = STATE_HIDDEN;
    ListView listView = null;
    /**
     * Fade level from 0 to 1; it scales the background and label opacity but not the preview box.
     */
    float alpha;

    private boolean dragging = false;
    private float columnWidth;
    private float density;
    private float overlayPadding;
    private float scaledDensity;
    private String[] sections = null;
    private float verticalPadding;

    /**
     * Index into sections of the label under the finger, or -1 when no preview is drawn.
     */
    private int currentSection = -1;
    private int viewHeight;
    private int viewWidth;
    private Handler handler = new IndexerHandler(this);
    private SectionIndexer sectionIndexer = null;
    /**
     * Set by setViewSize; draw and touch handling use it only once the state has left HIDDEN.
     */
    private RectF indexBounds;

    public SectionIndexOverlay(Context context, ListView listView) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.listView = listView;
        setAdapter(this.listView.getAdapter());
        // Sizes are in dp scaled by density: at density 2 the column is 40 px wide, vertical
        // padding 20 px and preview padding 10 px.
        columnWidth = 20 * density;
        verticalPadding = 10 * density;
        overlayPadding = 5 * density;
    }

    public void draw(Canvas canvas) {
        if (state == STATE_HIDDEN) {
            return;
        }

        // Draw background
        Paint indexBackgroundPaint = new Paint();
        indexBackgroundPaint.setColor(Color.BLACK);
        indexBackgroundPaint.setAlpha((int) (64 * alpha));
        indexBackgroundPaint.setAntiAlias(true);
        canvas.drawRoundRect(indexBounds, 5 * density, 5 * density, indexBackgroundPaint);

        if (sections != null && sections.length > 0) {

            // Preview is shown when currentSection is set
            if (currentSection >= 0) {
                Paint previewPaint = new Paint();
                previewPaint.setColor(Color.BLACK);
                previewPaint.setAlpha(96);
                previewPaint.setAntiAlias(true);
                previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                Paint previewTextPaint = new Paint();
                previewTextPaint.setColor(Color.WHITE);
                previewTextPaint.setAntiAlias(true);
                previewTextPaint.setTextSize(50 * scaledDensity);

                float previewTextWidth = previewTextPaint.measureText(sections[currentSection]);
                float previewSize = 2 * overlayPadding + previewTextPaint.descent() - previewTextPaint.ascent();
                RectF previewRect = new RectF((viewWidth - previewSize) / 2, (viewHeight - previewSize) / 2, (viewWidth - previewSize) / 2 + previewSize, (viewHeight - previewSize) / 2 + previewSize);

                canvas.drawRoundRect(previewRect, 5 * density, 5 * density, previewPaint);
                canvas.drawText(sections[currentSection], previewRect.left + (previewSize - previewTextWidth) / 2 - 1, previewRect.top + overlayPadding - previewTextPaint.ascent() + 1, previewTextPaint);
            }

            // Draw sections
            Paint indexPaint = new Paint();
            indexPaint.setColor(Color.WHITE);
            indexPaint.setAlpha((int) (255 * alpha));
            indexPaint.setAntiAlias(true);
            indexPaint.setTextSize(12 * scaledDensity);

            // Each label gets an equal slot of the strip minus its top and bottom padding: a 540
            // px strip with 10 px padding and 26 sections gives 20 px slots.
            float sectionHeight = (indexBounds.height() - 2 * verticalPadding) / sections.length;
            float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
            for (int i = 0; i < sections.length; i++) {
                float paddingLeft = (columnWidth - indexPaint.measureText(sections[i])) / 2;
                canvas.drawText(sections[i], paddingLeft + indexBounds.left, indexBounds.top + verticalPadding + i * sectionHeight + paddingTop - indexPaint.ascent(), indexPaint);
            }
        }
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts only while the strip is visible and the point is inside it; it
                // pins the overlay as shown, which cancels any pending tick, and starts a drag.
                if (state != STATE_HIDDEN && isPointInside(event.getX(), event.getY())) {
                    setState(STATE_SHOWN);
                    dragging = true;
                    currentSection = sectionForY(event.getY());
                    // 根据点击的字母跳转到列表中对应的位置
                    listView.setSelection(sectionIndexer.getPositionForSection(currentSection));
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // While dragging, moves outside the strip are still consumed but leave the
                    // selection where it was.
                    if (isPointInside(event.getX(), event.getY())) {
                        currentSection = sectionForY(event.getY());
                        // 根据点击的字母跳转到列表中对应的位置
                        listView.setSelection(sectionIndexer.getPositionForSection(currentSection));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    currentSection = -1;
                }

                // From SHOWN the overlay enters HIDING; the up event is not consumed, so the list
                // also sees it.
                if (state == STATE_SHOWN) {
                    setState(STATE_HIDING);
                }
                break;
        }
        return false;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        // The strip sits against the right edge with verticalPadding as its margin: at density 1,
        // a 300 by 560 view gives bounds 270, 10, 290, 550.
        indexBounds = new RectF(viewWidth - verticalPadding - columnWidth, verticalPadding, viewWidth - verticalPadding, viewHeight - verticalPadding);
    }

    public void show() {
        if (state == STATE_HIDDEN) {
            setState(STATE_SHOWING);
        } else if (state == STATE_HIDING) {
            setState(STATE_HIDING);
        }
    }

    public void hide() {
        if (state == STATE_SHOWN) {
            setState(STATE_HIDING);
        }
    }

    public void setAdapter(Adapter adapter) {
        // Adapters that are not a SectionIndexer leave the previous indexer and sections in place;
        // getSections must return a real String[] for the cast to succeed.
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    void setState(int newState) {
        if (newState < STATE_HIDDEN || newState > STATE_HIDING) {
            return;
        }

        state = newState;
        // HIDDEN and SHOWN cancel the pending tick; SHOWING restarts from alpha 0 with an
        // immediate tick; HIDING holds alpha 1 and sends its first tick after 3000 ms.
        switch (state) {
            case STATE_HIDDEN:
                handler.removeMessages(0);
                break;
            case STATE_SHOWING:
                alpha = 0;
                scheduleStateUpdate(0);
                break;
            case STATE_SHOWN:
                handler.removeMessages(0);
                break;
            case STATE_HIDING:
                alpha = 1;
                scheduleStateUpdate(3000);
                break;
        }
    }

    private boolean isPointInside(float x, float y) {
        // The right side is not checked, so any x from the strip's left edge onward counts; y must
        // lie between the strip's top and bottom.
        return x >= indexBounds.left && y >= indexBounds.top && y <= indexBounds.top + indexBounds.height();
    }

    private int sectionForY(float y) {
        if (sections == null || sections.length == 0) {
            return 0;
        } else if (y < indexBounds.top + verticalPadding) {
            return 0;
        } else if (y >= indexBounds.top + indexBounds.height() - verticalPadding) {
            return sections.length - 1;
        } else {
            // Inside the padding the result clamps to the first or last section. With 20 px slots
            // and a strip top of 10, y = 65 gives (65 - 10 - 10) / 20 = 2.25, so section 2.
            return (int) ((y - indexBounds.top - verticalPadding) / ((indexBounds.height() - 2 * verticalPadding) / sections.length));
        }
    }

    void scheduleStateUpdate(long delay) {
        // Only one tick is ever pending: the old message is removed before the new one is timed
        // against uptime.
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }
}
