/*
 * Pages MsgListActivity's message list: once the list is scrolled to its last item, it asks for
 * the next page. It reads and changes the activity's hasMore, loading, adapter and page fields
 * directly.
 */
package b2b.wine9.com.wineb2b.view.recommend;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    final MsgListActivity activity;
    final LinearLayoutManager layoutManager;

    RecyclerScrollListener(MsgListActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    // loads the next page once the last item is shown
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // All must hold: more pages exist, the adapter exists, its last position is visible and
        // laid out, and no request is pending.
        if (activity.hasMore && activity.adapter != null && layoutManager.findLastVisibleItemPosition() == activity.adapter.getItemCount() - 1 && layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition()) != null && !activity.loading) {
            activity.page++;
            activity.loadMessages();
        }
    }
}
