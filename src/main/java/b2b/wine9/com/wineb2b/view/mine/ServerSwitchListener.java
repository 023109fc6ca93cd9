package b2b.wine9.com.wineb2b.view.mine;

import android.content.Context;
import android.widget.CompoundButton;

import b2b.wine9.com.wineb2b.model.event.NewIPEvent;

import de.greenrobot.event.EventBus;

/**
 * Saves the toggle state under "serverswitch" at once, with no confirm step, and tells ApiLoader to
 * rebuild for the other server.
 */
class ServerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    ServerSwitchListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply() writes in the background, so code that reads the flag right after still sees the
        // new value in memory.
        activity.getSharedPreferences("b2b.wine9.com.wineb2b", Context.MODE_PRIVATE)
                .edit().putBoolean("serverswitch", isChecked).apply();
        EventBus.getDefault().post(new NewIPEvent());
    }
}
