/*
 * Redraws HomeFragment's attribute-value list on any item click by notifying whatever adapter is
 * currently stored in host.attrValueAdapter; the clicked position is not used.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.view.View;
import android.widget.AdapterView;

class AttrItemRefreshListener implements AdapterView.OnItemClickListener {

    final HomeFragment host;

    AttrItemRefreshListener(HomeFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        host.attrValueAdapter.notifyDataSetChanged();
    }
}
