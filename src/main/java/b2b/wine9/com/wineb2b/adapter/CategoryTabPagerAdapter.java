package b2b.wine9.com.wineb2b.adapter;

import android.os.Bundle;
import android.support.v4.c.ae;
import android.support.v4.c.am;
import android.support.v4.c.ax;
import android.support.v4.c.bd;
import android.view.ViewGroup;

import b2b.wine9.com.wineb2b.model.dao.Category;
import b2b.wine9.com.wineb2b.view.home.CategoryFragment;

import java.util.List;

/**
 * Pager adapter giving one category fragment per category; only the page at selectedIndex is also
 * handed the attribute string.
 */
public class CategoryTabPagerAdapter extends ax {

    private List<Category> categories;
    private int selectedIndex;
    private String attribute;
    private am fragmentManager;

    public CategoryTabPagerAdapter(am fragmentManager, List<Category> categories, int selectedIndex, String attribute) {
        this(fragmentManager);
        this.categories = categories;
        this.selectedIndex = selectedIndex;
        this.attribute = attribute;
    }

    /**
     * Leaves categories null, so the list must be set before the pager asks for its count.
     */
    public CategoryTabPagerAdapter(am fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public CharSequence c(int position) {
        return categories.get(position).getValue();
    }

    @Override
    public int b() {
        return categories.size();
    }

    @Override
    public int a(Object object) {
        // Always reports every page as moved, so each data refresh rebuilds all pages and picks up
        // a new attribute or selected index.
        return -2;
    }

    @Override
    public Object a(ViewGroup container, int position) {
        // fragment instantiated by the superclass for this position
        ae f = (ae) super.a(container, position);
        // save the tag
        String tag = f.m();

        // remove it and add a fresh fragment under the same tag
        bd ft = fragmentManager.a();
        // The fragment the superclass restored or created is dropped so the page never keeps stale
        // arguments.
        ft.a(f);

        ae fragment = new CategoryFragment();
        Bundle b = new Bundle();
        b.putSerializable("category", categories.get(position));
        // Only the selected page gets the attribute; other pages see the category alone.
        if (selectedIndex == position) {
            b.putString("attribute", attribute);
        }
        fragment.g(b);

        // Reusing the old tag keeps the superclass's tag-based lookup for this position pointing
        // at the new fragment.
        ft.a(container.getId(), fragment, tag);
        ft.e(fragment);
        ft.i();

        return fragment;
    }

    @Override
    public ae a(int position) {
        ae f = new CategoryFragment();
        Bundle b = new Bundle();
        b.putSerializable("category", categories.get(position));
        f.g(b);
        return f;
    }

}
