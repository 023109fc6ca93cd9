/*
 * Lists filter attributes, with each row showing the attribute name and either its chosen values
 * or a default prompt. Selections are looked up in a SparseArray keyed by attribute id, which the
 * caller may replace through setSelected. Chosen values are joined with the '、' separator.
 */
package b2b.wine9.com.wineb2b.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.FilterAttr;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<FilterAttr> filters;
    private SparseArray<List<String>> selected;

    public FilterAdapter(Activity activity, List<FilterAttr> filters, SparseArray<List<String>> selected) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.filters = filters;
        this.selected = selected;
    }

    /**
     * New selections show only after the list redraws, for example after notifyDataSetChanged.
     */
    public void setSelected(SparseArray<List<String>> selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The attribute id serves as the row id and as the key into the selections.
        return filters.get(position).getAttr_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_category_first, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.text1);
            holder.valueText = (TextView) convertView.findViewById(R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(filters.get(position).getAttr_name());
        // Falls back to the default prompt when nothing is selected at all, when this attribute
        // has no entry, or when its entry is an empty list.
        if (selected.size() > 0 && selected.get(filters.get(position).getAttr_id()) != null && selected.get(filters.get(position).getAttr_id()).size() != 0) {
            String items = join(selected.get(filters.get(position).getAttr_id()), '、');
            holder.valueText.setText(items);
        } else {
            holder.valueText.setText(activity.getString(R.string.category_selected));
        }
        return convertView;
    }

    /**
     * Appends each item followed by the separator and then cuts the last character. For [a, b] and
     * '、' it builds 'a、b、' and returns 'a、b'. The list must be non-empty, which getView checks
     * before calling.
     */
    public String join(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {

            sb.append(list.get(i)).append(separator);
        }
        // remove trailing separator
        return sb.toString().substring(0, sb.toString().length()-1);
    }

    static final class ViewHolder {
        TextView nameText, valueText;
    }
}
