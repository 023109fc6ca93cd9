/*
 * Back button on the favourites screen. It posts a BottomMenuEvent carrying 1 on the default
 * EventBus, then finishes the activity.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.view.View;

import b2b.wine9.com.wineb2b.model.event.BottomMenuEvent;

class CollectBackClickListener implements View.OnClickListener {
    final CollectListActivity activity;

    CollectBackClickListener(CollectListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        de.greenrobot.event.EventBus.getDefault().post(new BottomMenuEvent(1));
        activity.finish();
    }
}
