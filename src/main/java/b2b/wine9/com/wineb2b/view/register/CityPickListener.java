package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.view.custom.pickview.popup.RegionPickerPopup;

/**
 * Passes the chosen address text and the district's region id to the activity.
 */
class CityPickListener implements RegionPickerPopup.OnOptionsSelectListener {
    final AuthActivity activity;

    CityPickListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegionSelected(int province, int city, int district, String address) {
        // Only the district's region id is forwarded; the province and city ids are not used.
        activity.selectRegion(address, district);
    }
}
