/*
 * Message handler that drives the overlay's fade: each tick moves alpha a fifth of the way toward
 * its target, redraws the list and schedules another tick 10 ms later.
 */
package b2b.wine9.com.wineb2b.view.custom;

import android.os.Handler;
import android.os.Message;

class IndexerHandler extends Handler {
    final SectionIndexOverlay owner;

    IndexerHandler(SectionIndexOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 状态：0 隐藏，1 显示中，2 已显示，3 隐藏中
        switch (owner.state) {
            case SectionIndexOverlay.STATE_SHOWING:
                // From 0, alpha goes 0.2, 0.36, 0.488 and so on; it passes 0.9 after 11 ticks and
                // snaps to 1.
                owner.alpha += (1 - owner.alpha) * 0.2;
                if (owner.alpha > 0.9) {
                    owner.alpha = 1;
                    owner.setState(SectionIndexOverlay.STATE_SHOWN);
                }
                owner.listView.invalidate();
                owner.scheduleStateUpdate(10);
                break;
            case SectionIndexOverlay.STATE_HIDDEN:
                break;
            case SectionIndexOverlay.STATE_HIDING:
                owner.alpha -= owner.alpha * 0.2;
                if (owner.alpha < 0.1) {
                    owner.alpha = 0;
                    owner.setState(SectionIndexOverlay.STATE_HIDDEN);
                }
                owner.listView.invalidate();
                owner.scheduleStateUpdate(10);
                break;
            case SectionIndexOverlay.STATE_SHOWN:
                // After the fade-in, the next tick starts the hide phase, which holds full alpha
                // for 3000 ms before fading out.
                owner.setState(SectionIndexOverlay.STATE_HIDING);
                break;
        }
    }
}
