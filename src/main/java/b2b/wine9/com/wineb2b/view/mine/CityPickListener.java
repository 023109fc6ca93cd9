package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.view.custom.pickview.popup.RegionPickerPopup;

/**
 * Passes the picked text and only the district's region id on; the province and city ids are ignored.
 */
class CityPickListener implements RegionPickerPopup.OnOptionsSelectListener {
    final ConsigneeDetailActivity activity;

    CityPickListener(ConsigneeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegionSelected(int province, int city, int district, String region) {
        ConsigneeDetailActivity.selectRegion(activity, region, district);
    }
}
