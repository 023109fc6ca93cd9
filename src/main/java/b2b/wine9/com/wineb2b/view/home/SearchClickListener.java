/*
 * Opens the search box's suggestion drop-down on a click, after appending an empty string to the
 * box and notifying the history adapter.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final SearchActivity activity;

    SearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchEdit.append("");
        activity.historyAdapter.notifyDataSetChanged();
        activity.searchEdit.showDropDown();
    }
}
