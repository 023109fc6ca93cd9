/*
 * Stores the scrolled year offset, then rebuilds the day wheel, since the year decides whether
 * February has 28 or 29 days.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import b2b.wine9.com.wineb2b.view.custom.pickview.LoopListener;

class YearWheelListener implements LoopListener {

	final DatePickerPopup datePicker;

	YearWheelListener(DatePickerPopup datePicker) {
		this.datePicker = datePicker;
	}

	@Override
	public void onItemSelected(int i) {
		datePicker.yearIndex = i;
		datePicker.updateDays();
	}
}
