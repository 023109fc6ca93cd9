/*
 * Runs a first-launch guide of four swipeable pages with a three-dot indicator. initViews inflates
 * the pages, wires the enter button that only the fourth page has, and gives the pages to the
 * adapter. onPageSelected receives the page position, toggles the indicator row and redraws the dots. Tapping
 * enter records in shared preferences that the guide was seen, opens MainActivity and closes this
 * screen.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.adapter.ViewPagerAdapter;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;

    private ViewPagerAdapter guideAdapter;
    private List<View> guidePages;

    /**
     * Public so other code can open the same preferences file that finishGuidance writes its
     * isFirstIn flag to.
     */
    public static final String PREF_NAME = "first_pref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide shows on the first launch only; later launches go straight to MainActivity.
        if (!getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("isFirstIn", true)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_guidance);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator1 = (ImageView) findViewById(R.id.indicator_1);
        indicator2 = (ImageView) findViewById(R.id.indicator_2);
        indicator3 = (ImageView) findViewById(R.id.indicator_3);
        indicatorLayout = (LinearLayout) findViewById(R.id.lay_indicator);

        // Pages are inflated without a parent, so their root layout attributes are not applied
        // until the pager adds them.
        final LayoutInflater inflater = LayoutInflater.from(this);
        guidePages = new ArrayList<>();
        guidePages.add(inflater.inflate(R.layout.layout_guide_1, null));
        guidePages.add(inflater.inflate(R.layout.layout_guide_2, null));
        guidePages.add(inflater.inflate(R.layout.layout_guide_3, null));
        // Kept in a local because only this last page carries the enter button.
        View guideLastView = inflater.inflate(R.layout.layout_guide_4, null);
        guidePages.add(guideLastView);
        guideLastView.findViewById(R.id.btn_enter).setOnClickListener(this);

        guideAdapter = new ViewPagerAdapter(this, guidePages);
        viewPager.setAdapter(guideAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Only positions 0 to 2 have a dot. For position 1, the second dot gets ic_guide_1 and the
     * others get ic_guide_0. Position 3 matches no case, so the dots keep their previous images,
     * and onPageSelected hides the row anyway.
     */
    private void updateIndicator(int position) {
        switch (position) {
            case 0:
                indicator1.setImageResource(R.mipmap.ic_guide_1);
                indicator2.setImageResource(R.mipmap.ic_guide_0);
                indicator3.setImageResource(R.mipmap.ic_guide_0);
                break;
            case 1:
                indicator1.setImageResource(R.mipmap.ic_guide_0);
                indicator2.setImageResource(R.mipmap.ic_guide_1);
                indicator3.setImageResource(R.mipmap.ic_guide_0);
                break;
            case 2:
                indicator1.setImageResource(R.mipmap.ic_guide_0);
                indicator2.setImageResource(R.mipmap.ic_guide_0);
                indicator3.setImageResource(R.mipmap.ic_guide_1);
                break;
        }
    }

    private void finishGuidance() {
        // apply writes to disk in the background, but the in-memory preferences hold false at
        // once, so a read right after sees the new value.
        SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirstIn", false);
        editor.apply();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the guide from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                finishGuidance();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // The last page hides the indicator row
    @Override
    public void onPageSelected(int position) {
        // Index 3 is the fourth page. Swiping back to pages 0 to 2 shows the row again.
        if (position == 3) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
