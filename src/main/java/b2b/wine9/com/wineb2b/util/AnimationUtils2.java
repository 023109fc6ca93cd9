/*
 * Builds view animations: a shrink that plays now and hands back a grow animation, a fly animation
 * that moves a view across a transparent full-screen overlay on the activity's decor view, and a
 * shake-and-grow set. The fly path combines a linear horizontal move with an accelerating vertical
 * one, which curves the track. playShakeAnimation only builds its set, while the other two start
 * their animation on the view.
 */
package b2b.wine9.com.wineb2b.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class AnimationUtils2 {

    /**
     * The shrink, 1 to 0 over 200 ms about the view's center, starts now; the 100 ms grow is given
     * to the listener and returned but not started here.
     */
    public static Animation playScaleAnimation(final View v) {
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setDuration(100);
        scaleAnimation1.setFillAfter(true);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2.setDuration(200);
        // Fill-after keeps the view at scale 0 once the shrink ends.
        scaleAnimation2.setFillAfter(true);
        ScaleAnimationListener listener = new ScaleAnimationListener(v, scaleAnimation1);
        scaleAnimation2.setAnimationListener(listener);
        v.startAnimation(scaleAnimation2);
        return scaleAnimation1;
    }

    public static AnimationSet playFlyAnimation(Activity activity, View view_anim, int[] startLocation, int[] endLocation) {
        // The overlay fills the decor view, so margins set on the view place it in window terms;
        // view_anim must not already have a parent, or addView throws.
        ViewGroup mAnimView = addOverlayLayout(activity);
        mAnimView.addView(view_anim);
        view_anim = setViewPosition(view_anim, startLocation);
        // Example: start {100, 200} and end {400, 50} give moveX 300 and moveY -150, both measured
        // from the start point.
        int moveX = endLocation[0] - startLocation[0];
        int moveY = endLocation[1] - startLocation[1];
        TranslateAnimation mTranslateAnimationX = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, moveX, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        mTranslateAnimationX.setInterpolator(new LinearInterpolator());
        mTranslateAnimationX.setRepeatCount(0);
        mTranslateAnimationX.setFillAfter(true);
        // With no pivot arguments, the scale from 0.8 to 0.2 shrinks toward the view's top-left
        // corner.
        ScaleAnimation scaleX_Animation = new ScaleAnimation(0.8f, 0.2f, 0.8f, 0.2f);
        scaleX_Animation.setDuration(1000);
        scaleX_Animation.setFillAfter(true);
        TranslateAnimation mTranslateAnimationY = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, moveY);
        mTranslateAnimationY.setInterpolator(new AccelerateInterpolator());
        mTranslateAnimationY.setRepeatCount(0);
        mTranslateAnimationY.setFillAfter(true);
        // false lets each child keep its own interpolator, and the 800 ms set on the set is pushed
        // to every child, overriding the scale's 1000 ms.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(scaleX_Animation);
        animationSet.addAnimation(mTranslateAnimationY);
        animationSet.addAnimation(mTranslateAnimationX);
        animationSet.setDuration(800);
        view_anim.startAnimation(animationSet);
        return animationSet;
    }

    private static ViewGroup addOverlayLayout(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout fullScreenLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        fullScreenLayout.setLayoutParams(params);
        fullScreenLayout.setBackgroundResource(android.R.color.transparent);
        decor.addView(fullScreenLayout);
        return fullScreenLayout;
    }

    private static View setViewPosition(View view, int[] location) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = location[0];
        params.topMargin = location[1];
        view.setLayoutParams(params);
        return view;
    }

    public static AnimationSet playShakeAnimation() {
        RotateAnimation shake = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Three repeats make four 100 ms swings from -10 to 10 degrees, 400 ms in all, which
        // matches the scale below.
        shake.setRepeatCount(3);
        shake.setRepeatMode(Animation.RESTART);
        shake.setDuration(100);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);

        // true makes both children share the set's interpolator, and the caller must start the set
        // on a view.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(shake);
        animationSet.addAnimation(scaleAnimation);
        return animationSet;
    }
}
