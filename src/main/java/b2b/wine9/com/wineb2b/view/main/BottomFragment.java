/*
 * Shows a four-tab bottom bar and keeps its selected highlight, a cart badge and a cart shake
 * animation. onViewCreated finds the views and sends taps on the four tab containers to onClick.
 * onClick highlights the tapped tab and hands a BottomMenuEvent with the tab index to EventBus.
 * MainActivity's handler for that event calls selectTab again. The host also calls showCartBadge,
 * hideCartBadge, shakeCart and getBadgeLocation, all of which need onViewCreated to have run
 * first.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.event.BottomMenuEvent;
import b2b.wine9.com.wineb2b.view.common.BaseFragment;

public class BottomFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab indices 0 to 3, also carried by BottomMenuEvent; MainActivity switches on these
     * constants.
     */
    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_SELECT = 1;
    public static final int TAB_CART = 2;
    public static final int TAB_MINE = 3;

    private ImageView recommendIcon;
    private TextView recommendLabel;
    private ImageView selectIcon;
    private TextView selectLabel;
    private ImageView cartIcon;
    private TextView cartLabel;
    private ImageView mineIcon;
    private TextView mineLabel;
    private TextView cartBadge;

    /**
     * Saved in onAttach because shakeCart needs it as the context for loading the animation
     * resource.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout recommendLayout = (LinearLayout) view.findViewById(R.id.bottom_ll0);
        LinearLayout selectLayout = (LinearLayout) view.findViewById(R.id.bottom_ll1);
        RelativeLayout cartLayout = (RelativeLayout) view.findViewById(R.id.bottom_ll3);
        LinearLayout mineLayout = (LinearLayout) view.findViewById(R.id.bottom_ll4);

        selectLabel = (TextView) view.findViewById(R.id.bottom_select);
        recommendLabel = (TextView) view.findViewById(R.id.bottom_recommend);
        cartLabel = (TextView) view.findViewById(R.id.bottom_shoppingcart);
        mineLabel = (TextView) view.findViewById(R.id.bottom_mine);

        recommendIcon = (ImageView) view.findViewById(R.id.img_bottom_recommend);
        selectIcon = (ImageView) view.findViewById(R.id.img_bottom_select);
        cartIcon = (ImageView) view.findViewById(R.id.img_bottom_shoppingcart);
        mineIcon = (ImageView) view.findViewById(R.id.img_bottom_mine);

        cartBadge = (TextView) view.findViewById(R.id.wine_bottmo_number);

        recommendLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
    }

    /**
     * Does nothing when called before onViewCreated has found the badge.
     */
    public void showCartBadge() {
        if (cartBadge != null) {
            cartBadge.setVisibility(View.VISIBLE);
        }
    }

    public void hideCartBadge() {
        if (cartBadge != null) {
            // INVISIBLE rather than GONE, so the badge keeps its space in the layout while hidden.
            cartBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One Animation instance drives the icon and, only while it is visible, the badge, so both
     * shake in step. Needs onAttach and onViewCreated to have run.
     */
    public void shakeCart() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        cartIcon.startAnimation(animation);
        if (cartBadge.getVisibility() == View.VISIBLE) {
            cartBadge.startAnimation(animation);
        }
    }

    /**
     * pos must have room for at least two ints. It receives the badge's x and y in window
     * coordinates, so an int[2] passed in reads {x, y} afterwards.
     */
    public void getBadgeLocation(int[] pos) {
        cartBadge.getLocationInWindow(pos);
    }

    /**
     * Highlights exactly one label and icon pair for ids 0 to 3. For example, selectTab(2) selects
     * only the cart icon and label and clears the other six views, while any other id clears all
     * eight.
     */
    public void selectTab(int tabId) {
        recommendLabel.setSelected(tabId == TAB_RECOMMEND);
        recommendIcon.setSelected(tabId == TAB_RECOMMEND);
        selectLabel.setSelected(tabId == TAB_SELECT);
        selectIcon.setSelected(tabId == TAB_SELECT);
        cartIcon.setSelected(tabId == TAB_CART);
        cartLabel.setSelected(tabId == TAB_CART);
        mineIcon.setSelected(tabId == TAB_MINE);
        mineLabel.setSelected(tabId == TAB_MINE);
    }

    @Override
    public void onClick(View v) {
        // Each case updates the highlight here first, so the bar shows the tap before the event is
        // handled elsewhere, and then passes the tab index on.
        switch (v.getId()) {
            case R.id.bottom_ll0:
                selectTab(TAB_RECOMMEND);
                EventBus.getDefault().post(new BottomMenuEvent(TAB_RECOMMEND));
                break;
            case R.id.bottom_ll1:
                selectTab(TAB_SELECT);
                EventBus.getDefault().post(new BottomMenuEvent(TAB_SELECT));
                break;
            case R.id.bottom_ll3:
                selectTab(TAB_CART);
                EventBus.getDefault().post(new BottomMenuEvent(TAB_CART));
                break;
            case R.id.bottom_ll4:
                selectTab(TAB_MINE);
                EventBus.getDefault().post(new BottomMenuEvent(TAB_MINE));
                break;
        }
    }
}
