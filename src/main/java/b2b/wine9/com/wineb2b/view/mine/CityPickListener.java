package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.view.custom.pickview.popup.RegionPickerPopup;

/**
 * Passes the picked text and only the third-level index on; the first two indexes are ignored.
 */
class CityPickListener implements RegionPickerPopup.OnOptionsSelectListener {
    final ConsigneeDetailActivity activity;

    CityPickListener(ConsigneeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegionSelected(int options1, int option2, int options3, String tx) {
        ConsigneeDetailActivity.selectRegion(activity, tx, options3);
    }
}
