package b2b.wine9.com.wineb2b.view.custom.snapscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view of the product detail header; the header reads its scroll position to tell when the
 * page may snap to the detail page.
 */
public class McoyScrollView extends ScrollView {

    public McoyScrollView(Context context) {
        super(context);
    }

    public McoyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public McoyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
