/*
 * Refreshes the value adapter after each tap; submit reads the checked positions from the list
 * view itself.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.view.View;
import android.widget.AdapterView;

class SecondListItemClickListener implements AdapterView.OnItemClickListener {
    final HomeFilterFragment fragment;

    SecondListItemClickListener(HomeFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.fragment.attrValueAdapter.notifyDataSetChanged();
    }
}
