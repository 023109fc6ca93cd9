/*
 * Stores the scrolled district position as districtIndex; as the lowest wheel, nothing below it
 * needs rebuilding.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import b2b.wine9.com.wineb2b.view.custom.pickview.LoopListener;

class RegionDistrictListener implements LoopListener {

	final RegionPickerPopup regionPicker;

	RegionDistrictListener(RegionPickerPopup regionPicker) {
		this.regionPicker = regionPicker;
	}

	@Override
	public void onItemSelected(int i) {
		regionPicker.districtIndex = i;
	}
}
