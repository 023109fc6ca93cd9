/*
 * Supplies order-list pages to a ViewPager, one page per title. Each page is a new
 * OrderListFragment that reads its tab index from the "position" argument. The page count and the
 * tab labels both come from the titles array, so titles must be given through the three-argument
 * constructor before the pager is used.
 */
package b2b.wine9.com.wineb2b.consignee;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import b2b.wine9.com.wineb2b.view.mine.OrderListFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private Context context;
    private String[] titles;

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    public OrderPagerAdapter(Context context, FragmentManager manager, String[] titles) {
        this(manager);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // each call builds a new one.
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

}
