package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import b2b.wine9.com.wineb2b.view.custom.pickview.LoopListener;

/**
 * A different province means a different city list, rebuilt from the province map, and the
 * district list of its first city.
 */
class RegionProvinceListener implements LoopListener {

	final RegionPickerPopup regionPicker;

	RegionProvinceListener(RegionPickerPopup regionPicker) {
		this.regionPicker = regionPicker;
	}

	@Override
	public void onItemSelected(int i) {
		regionPicker.provinceIndex = i;
		regionPicker.updateCities();
		regionPicker.updateDistricts();
	}
}
