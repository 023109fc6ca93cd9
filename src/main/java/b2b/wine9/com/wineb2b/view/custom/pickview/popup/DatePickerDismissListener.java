/*
 * Animation listener that dismisses its DatePickerPopup when the animation ends. Start and repeat
 * do nothing, so the popup stays open until the animation has fully played.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import android.view.animation.Animation;

/**
 * Closes the popup once the slide-down animation has finished.
 */
class DatePickerDismissListener implements Animation.AnimationListener {

    final DatePickerPopup popup;

    DatePickerDismissListener(DatePickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        popup.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
