/*
 * Opens the consignee detail screen from the consignee list's add button, passing null in place of
 * an address.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.view.View;

class AddConsigneeClickListener implements View.OnClickListener {
    final ConsigneeListActivity activity;

    AddConsigneeClickListener(ConsigneeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConsigneeDetailActivity.start(activity, null);
    }
}
