/*
 * Builds a vertical strip with a label line, a smaller grey hint line under it and a tappable
 * indicator below both. The constructor creates all three from the given texts and the shared size
 * constants. The indicator's background comes from the page's drawable loader, so that loader must
 * already exist when this view is built. The indicator does nothing until a listener is set, and
 * callers may hide it.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.nocard.views.BaseView;
import com.unionpay.mobile.android.strings.UiStrings;
import com.unionpay.mobile.android.style.LayoutConstants;
import com.unionpay.mobile.android.style.TextConstants;

/**
 * The reader's name and hint at the top of a page, with an indicator (drawn as the page's button)
 * that leads to the reader's page.
 */
public final class LoadingView extends LinearLayout {

    private final TextView indicator;

    public LoadingView(Context context, String label, String hint, BaseView page) {
        super(context);
        setOrientation(VERTICAL);
        // No bottom padding, so whatever is added after this strip sits directly under the
        // indicator.
        setPadding(LayoutConstants.defaultMargin, LayoutConstants.defaultMargin, LayoutConstants.defaultMargin, 0);

        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(TextConstants.normalSize);
        labelView.setTextColor(0xFF333333);
        addView(labelView);

        TextView hintView = new TextView(context);
        hintView.setText(hint);
        hintView.setTextSize(TextConstants.smallSize);
        hintView.setTextColor(0xFF888888);
        addView(hintView);

        this.indicator = new TextView(context);
        this.indicator.setText(UiStrings.current.readerHelpText);
        this.indicator.setTextSize(TextConstants.smallSize);
        this.indicator.setTextColor(0xFFFFFFFF);
        this.indicator.setPadding(12, 6, 12, 6);
        this.indicator.setBackgroundDrawable(page.drawableLoader.getDrawable(2008));
        // -2 is WRAP_CONTENT in both directions, so the indicator is only as wide as its text
        // rather than filling the strip.
        addView(this.indicator, new LinearLayout.LayoutParams(-2, -2));
    }

    public void setIndicatorVisibility(int visibility) {
        this.indicator.setVisibility(visibility);
    }

    public void setOnIndicatorClickListener(View.OnClickListener listener) {
        this.indicator.setOnClickListener(listener);
    }
}
