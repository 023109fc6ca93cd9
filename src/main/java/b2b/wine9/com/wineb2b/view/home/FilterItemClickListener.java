/*
 * Opens one attribute's value list in the filter drawer when a row of the attribute list is
 * tapped. The attribute list is hidden and the values are sorted by pinyin initial into a new
 * adapter that records the attribute's position. Values already saved for that attribute are then
 * checked again.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.view.View;
import android.widget.AdapterView;

import b2b.wine9.com.wineb2b.adapter.PinyinListAdapter;
import b2b.wine9.com.wineb2b.model.dao.PySortModel;

import java.util.List;

class FilterItemClickListener implements AdapterView.OnItemClickListener {
    final HomeFilterFragment fragment;

    FilterItemClickListener(HomeFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With this flag false, the fragment's cancel and submit act on the value list.
        this.fragment.attrListShown = false;
        this.fragment.attrListView.setVisibility(View.GONE);
        this.fragment.valueListView.setVisibility(View.VISIBLE);
        List<PySortModel> sortedModels = this.fragment.buildSortedModels(
                this.fragment.filterAttrs.get(position).getAttr_value());
        this.fragment.attrValueAdapter = new PinyinListAdapter(this.fragment.getActivity(), sortedModels,
                this.fragment.valueListView, position);
        // The letter fast-scroll is only on for more than 20 values, so a list of exactly 20
        // scrolls normally.
        this.fragment.valueListView.setFastScrollEnabled(sortedModels.size() > 20);
        this.fragment.valueListView.setAdapter(this.fragment.attrValueAdapter);
        this.fragment.checkSelectedItems(position, sortedModels);
    }
}
