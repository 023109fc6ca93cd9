/*
 * Gesture listener that IndexableListView feeds its touches into; a fling makes the section index
 * overlay appear if fast scrolling has created one.
 */
package b2b.wine9.com.wineb2b.view.custom;

import android.view.GestureDetector;
import android.view.MotionEvent;

class IndexGestureListener extends GestureDetector.SimpleOnGestureListener {
    final IndexableListView indexableListView;

    IndexGestureListener(IndexableListView indexableListView) {
        this.indexableListView = indexableListView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (indexableListView.sectionOverlay != null) {
            indexableListView.sectionOverlay.show();
        }
        // Returns the default result, so the fling is not consumed here.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

}
