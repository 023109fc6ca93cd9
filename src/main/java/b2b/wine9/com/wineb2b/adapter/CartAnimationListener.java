package b2b.wine9.com.wineb2b.adapter;

import android.view.animation.Animation;
import android.widget.ImageView;

import b2b.wine9.com.wineb2b.util.DensityUtils;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

/**
 * Removes the flying image and notifies the cart indicator when the add animation ends.
 */
class CartAnimationListener implements Animation.AnimationListener {

    final ProductListAdapter adapter;
    final ImageView view;

    CartAnimationListener(ProductListAdapter adapter, ImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The temporary image and the overlay holding it must be removed, otherwise they stay on
        // screen after the animation.
        DensityUtils.removeFromParent((android.view.View) view.getParent());
        ((MainActivity)adapter.activity).getBottomFragment().shakeCart();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
