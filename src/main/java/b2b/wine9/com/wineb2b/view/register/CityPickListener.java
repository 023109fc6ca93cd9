package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.view.custom.pickview.popup.RegionPickerPopup;

/**
 * Passes the chosen address text and the third-level index to the activity.
 */
class CityPickListener implements RegionPickerPopup.OnOptionsSelectListener {
    final AuthActivity activity;

    CityPickListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegionSelected(int x, int y, int z, String address) {
        // Only z is forwarded; the first two indices are not used.
        activity.selectRegion(address, z);
    }
}
