/*
 * Stores the scrolled city position, then rebuilds the district wheel from that city's list, which
 * also resets the district index to 0.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import b2b.wine9.com.wineb2b.view.custom.pickview.LoopListener;

class RegionCityListener implements LoopListener {

	final RegionPickerPopup regionPicker;

	RegionCityListener(RegionPickerPopup regionPicker) {
		this.regionPicker = regionPicker;
	}

	@Override
	public void onItemSelected(int i) {
		regionPicker.cityIndex = i;
		regionPicker.updateDistricts();
	}
}
