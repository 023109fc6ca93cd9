/*
 * Clears the search history both on screen and in storage: it empties the adapter's histories,
 * drops its filtered copy and redraws, then deletes the current user's rows through a
 * SearchHistoryDao that it opens and closes itself.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.view.View;

import b2b.wine9.com.wineb2b.db.SearchHistoryDao;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;

class ClearHistoryClickListener implements View.OnClickListener {

    final SearchActivity.SearchHistoryAdapter adapter;

    ClearHistoryClickListener(SearchActivity.SearchHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ToastUtil.show("搜索记录已清空");
        adapter.histories.clear();
        adapter.filteredHistories = null;
        adapter.notifyDataSetChanged();
        SearchHistoryDao dao = new SearchHistoryDao(v.getContext());
        dao.deleteByUid("" + UserStorage.getUserId());
        dao.close();
    }
}
