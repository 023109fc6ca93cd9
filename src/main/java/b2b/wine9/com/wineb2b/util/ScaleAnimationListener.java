package b2b.wine9.com.wineb2b.util;

import android.view.View;
import android.view.animation.Animation;

/**
 * Plays the next animation on the same view once the current one ends.
 */
public class ScaleAnimationListener implements Animation.AnimationListener {

    private final View view;
    private final Animation next;

    public ScaleAnimationListener(View view, Animation next) {
        this.view = view;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.startAnimation(next);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
