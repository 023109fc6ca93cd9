/*
 * Builds the lower page of the product snap layout. It inflates a layout holding a scroll view and
 * fills its text view from the product description, rendered as HTML, or from a placeholder string
 * when the description is empty. It then answers the SnapPage questions from the scroll view's
 * offset, which McoySnapPageLayout checks before taking over a drag.
 */
package b2b.wine9.com.wineb2b.view.custom.snapscrollview;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Product;

/**
 * Second page of the product detail snap layout: the product's detail text.
 */
public class ProductDetailPage implements McoySnapPageLayout.SnapPage {

    private Activity activity;
    private Product product;

    private View contentView;
    private ScrollView scrollView;
    private TextView contentText;

    public ProductDetailPage(Activity activity, FragmentManager fragmentManager, Product product) {
        this.activity = activity;
        this.product = product;
        // The views are built in the constructor, so getRootView can be called as soon as the
        // object exists.
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_product_detail_page, null);
        scrollView = (ScrollView) contentView.findViewById(R.id.detail_scrollview);
        contentText = (TextView) contentView.findViewById(R.id.detail_content);
        // the server sends the detail as html
        if (!TextUtils.isEmpty(product.getDescription())) {
            contentText.setText(Html.fromHtml(product.getDescription()));
        } else {
            contentText.setText(R.string.product_detail_empty);
        }
    }

    @Override
    public View getRootView() {
        return contentView;
    }

    @Override
    public boolean isAtTop() {
        return scrollView.getScrollY() == 0;
    }

    @Override
    public boolean isAtBottom() {
        // The page is at its bottom once offset plus visible height reaches the content height.
        // For example, scrollY 400 with height 600 and content 1000 gives true.
        return scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getMeasuredHeight();
    }
}
