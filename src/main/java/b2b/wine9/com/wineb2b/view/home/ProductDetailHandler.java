package b2b.wine9.com.wineb2b.view.home;

import android.os.Handler;
import android.os.Message;

/**
 * Codes 1212, 1414 and 1313 must match the values the callbacks send; any other code is ignored.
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
            case 1212:
                activity.onProductLoaded();
                break;
            case 1414:
                activity.collectCheckBox.setChecked(true);
                break;
            case 1313:
                activity.collectCheckBox.setChecked(false);
                break;
        }
    }
}
