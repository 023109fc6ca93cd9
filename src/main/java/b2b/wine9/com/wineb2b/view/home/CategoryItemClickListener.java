/*
 * Switches HomeFragment from its first list to its second when a category is tapped, and fills the
 * second list with that category's attribute values as a newly built adapter.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.view.View;
import android.widget.AdapterView;

import b2b.wine9.com.wineb2b.adapter.PinyinListAdapter;
import b2b.wine9.com.wineb2b.model.dao.FilterAttr;
import b2b.wine9.com.wineb2b.model.dao.PySortModel;

import java.util.List;

/**
 * 分类栏品类子列表点击监听器，用于刷新品类属性列表
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    final HomeFragment host;

    CategoryItemClickListener(HomeFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        host.showingFirstList = false;
        host.firstList.setVisibility(View.GONE);
        host.secondList.setVisibility(View.VISIBLE);
        // The clicked position is used directly as an index into host.filterAttrs, so the first
        // list's rows must follow the filterAttrs order.
        List<PySortModel> attrs = host.buildSortedModels(host.filterAttrs.get(position).getAttr_value());
        host.attrValueAdapter = new PinyinListAdapter(host.getActivity(), attrs, host.secondList, position);
        // Fast scroll is enabled only for long lists: 21 values turn it on, while 20 or fewer
        // leave it off.
        host.secondList.setFastScrollEnabled(attrs.size() > 20);
        host.secondList.setAdapter(host.attrValueAdapter);
        // restoreChecked receives the same category position and sorted list that the new adapter
        // was built from.
        host.restoreChecked(position, attrs);
    }
}
