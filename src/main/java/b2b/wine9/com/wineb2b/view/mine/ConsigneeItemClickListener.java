/*
 * Serves the consignee list when it was opened for picking. A tapped row's address goes back to
 * the caller as the ConsigneesAddress extra with RESULT_OK, and the list closes.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ConsigneeItemClickListener implements AdapterView.OnItemClickListener {
    final ConsigneeListActivity activity;

    ConsigneeItemClickListener(ConsigneeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside select mode a tap does nothing, and the list stays open.
        if (activity.selectMode) {
            Intent intent = new Intent();
            intent.putExtra("ConsigneesAddress", activity.addressList.get(position));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
