/*
 * Builds the long-press menu for the favourites list with a single item: the remove-favourite
 * entry, with group 0, id 0 and order 0.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.view.ContextMenu;
import android.view.View;

class CollectContextMenuListener implements View.OnCreateContextMenuListener {
    final CollectListActivity activity;

    CollectContextMenuListener(CollectListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, "取消收藏");
    }
}
