/*
 * Confirm handler for the checkout dialog: it picks the global or the China item list by the
 * fragment's globalPayment flag, writes their joined IDs into the fragment's cartIds, starts an
 * asynchronous pay-list request for the stored user, then closes the dialog.
 */
package b2b.wine9.com.wineb2b.view.cart;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * 对话框确认点击事件：按结算方式选取购物车条目，请求支付列表后关闭对话框
 */
class PayListClickListener implements View.OnClickListener {
    final CartFragment fragment;
    final MaterialDialog dialog;
    final ArrayList chinaItems;
    final ArrayList globalItems;
    final User user;

    /**
     * Arguments arrive as global items first, then China items, the reverse of the field order.
     */
    PayListClickListener(CartFragment fragment, ArrayList globalItems, ArrayList chinaItems, User user, MaterialDialog dialog) {
        this.fragment = fragment;
        this.globalItems = globalItems;
        this.chinaItems = chinaItems;
        this.user = user;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (fragment.globalPayment) {
            fragment.cartIds = fragment.joinCartIds(globalItems);
        } else {
            fragment.cartIds = fragment.joinCartIds(chinaItems);
        }

        ApiLoader
                .newAPI()
                .getPayList(fragment.buildPayListParams(user.getUser_id()))
                .enqueue(fragment.new PayListCallback(fragment));
        // Closed right after enqueueing, without waiting; the fragment's PayListCallback handles
        // the response.
        dialog.dismiss();
    }
}
