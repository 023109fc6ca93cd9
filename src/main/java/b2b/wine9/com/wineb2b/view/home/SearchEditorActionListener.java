/*
 * Starts a fresh search when the keyboard's search action fires: it resets to page 1 and clears
 * isLoadingMore so results replace the old ones, searches the trimmed text, then hides the
 * keyboard.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final SearchActivity activity;

    SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.pageNo = 1;
            activity.isLoadingMore = false;
            String keyword = activity.searchEdit.getText().toString().trim();
            activity.searchProducts(keyword, activity.pageNo, activity.pageSize);
            activity.hideKeyboard();
            handled = true;
        }
        // True only for the search action, which marks it consumed; other actions get default
        // handling.
        return handled;
    }
}
