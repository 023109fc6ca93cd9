/*
 * Applies ProductDetailActivity's network results on the handler's thread. The product,
 * favorite-add and favorite-remove callbacks each post their own message code, and this handler
 * either calls onProductLoaded or sets the favorite checkbox on or off.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.os.Handler;
import android.os.Message;

/**
 * Codes other than ProductDetailActivity's MSG_ constants are ignored.
 */
class ProductDetailHandler extends Handler {

    final ProductDetailActivity activity;

    ProductDetailHandler(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case ProductDetailActivity.MSG_LOAD_PRODUCT:
                activity.onProductLoaded();
                break;
            case ProductDetailActivity.MSG_COLLECT:
                activity.collectCheckBox.setChecked(true);
                break;
            case ProductDetailActivity.MSG_UNCOLLECT:
                activity.collectCheckBox.setChecked(false);
                break;
        }
    }
}
