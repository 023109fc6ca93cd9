/*
 * Backs a list of words grouped by their sort letter and lets a fast-scroll index jump between
 * letter groups. Each row shows the word and a tick when the ListView reports that position as
 * checked, so the check state lives in the ListView rather than here. getSections rebuilds both
 * the section list and the sectionLetters string from the models, and the two position lookups
 * read them. Only consecutive repeats are merged, so each letter forms a single section only if
 * the models are grouped by letter.
 */
package b2b.wine9.com.wineb2b.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.PySortModel;

import java.util.ArrayList;
import java.util.List;

public class PinyinListAdapter extends BaseAdapter implements SectionIndexer {

    private List<PySortModel> models;
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Stored only to be handed back through getAttrPosition.
     */
    private int attrPosition;
    private List<String> sections;

    /**
     * Starts as '#' plus A to Z and is replaced by the letters of the current sections each time
     * getSections runs.
     */
    private String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public PinyinListAdapter(Activity activity, List<PySortModel> models, ListView listView, int attrPosition) {
        this.inflater = LayoutInflater.from(activity);
        this.models = models;
        this.listView = listView;
        this.attrPosition = attrPosition;
    }

    public int getAttrPosition() {
        return attrPosition;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    public PySortModel getModel(int position) {
        return models.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_category_second, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.text1);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.btn_slected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(models.get(position).getWord());

        if (listView.isItemChecked(position)) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        String preSection = null;
        StringBuilder sb = new StringBuilder();
        if (sections == null) {
            sections = new ArrayList<>();
        }
        // rebuild from scratch so repeated calls do not duplicate sections
        sections.clear();
        for (PySortModel model : models) {
            // Skips a model whose letter matches the previous one, so a run like A, A, B yields
            // sections A and B.
            if (TextUtils.equals(preSection, model.getSortLetters())) {
                continue;
            }
            preSection = model.getSortLetters();
            sb.append(preSection);

            sections.add(preSection);
        }
        sectionLetters = sb.toString();

        String[] objects = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            objects[i] = sections.get(i);
        }
        return objects;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Looks for the first model in the requested section and, if none exists, steps back one
        // section at a time. Section 0 matches models whose letter is a digit from 0 to 9. Any
        // other index matches the character at that index of sectionLetters. Example: with
        // sectionLetters '#ABC' and index 3, having no 'C' model makes it try 'B', then 'A', then
        // the digits, and finally return 0.
        while (sectionIndex >= 0) {
            for (int i = 0; i < getCount(); i++) {
                if (sectionIndex == 0) {
                    for (int j = 0; j <= 9; j++) {
                        if (TextUtils.equals(getModel(i).getSortLetters(), String.valueOf(j))) {
                            return i;
                        }
                    }
                } else {
                    if (TextUtils.equals(getModel(i).getSortLetters(), String.valueOf(sectionLetters.charAt(sectionIndex)))) {
                        return i;
                    }
                }
            }
            sectionIndex --;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // sections is built lazily on first use and reflects the models as of the last getSections
        // call.
        if (sections == null) {
            getSections();
        }

        String section = models.get(position).getSortLetters();
        return sections.lastIndexOf(section);
    }

    static final class ViewHolder {
        TextView nameText;
        ImageView checkedIcon;
    }
}
