/*
 * Feeds a ViewPager one CategoryFragment per category, titled by the category's value. Each page
 * gets its category as a serialized argument, and only the page at selectedIndex also gets the
 * attribute string. getItemPosition reports every page as gone, so notifyDataSetChanged makes
 * instantiateItem run again. Each time, it swaps whatever fragment the superclass found or created
 * for a fresh one carrying the current arguments.
 */
package b2b.wine9.com.wineb2b.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import b2b.wine9.com.wineb2b.model.dao.Category;
import b2b.wine9.com.wineb2b.view.home.CategoryFragment;

import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private List<Category> categories;
    private int selectedIndex;
    private String attribute;
    private FragmentManager fragmentManager;

    public CategoryPagerAdapter(FragmentManager fragmentManager, List<Category> categories, int selectedIndex, String attribute) {
        this(fragmentManager);
        this.categories = categories;
        this.selectedIndex = selectedIndex;
        this.attribute = attribute;
    }

    public CategoryPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Takes effect only for pages built afterwards, so call notifyDataSetChanged to apply it to
     * the visible pages.
     */
    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getValue();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * -2 is PagerAdapter.POSITION_NONE, so every existing page is dropped and rebuilt on
     * notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // fragment instantiated by the superclass for this position
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // save the tag
        String tag = f.getTag();

        // remove it and add a fresh fragment under the same tag
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(f);

        Fragment fragment = new CategoryFragment();
        Bundle b = new Bundle();
        b.putSerializable("category", categories.get(position));
        // Example: with selectedIndex 1, only page 1 receives the attribute key, and the other
        // pages get just the category.
        if (selectedIndex == position) {
            b.putString("attribute", attribute);
        }
        fragment.setArguments(b);

        // Reusing the tag lets the superclass find this new fragment on later lookups for the same
        // position.
        ft.add(container.getId(), fragment, tag);
        ft.attach(fragment);
        ft.commit();

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new CategoryFragment();
        Bundle b = new Bundle();
        b.putSerializable("category", categories.get(position));
        f.setArguments(b);
        return f;
    }

}
