/*
 * Stores the scrolled day position as dayIndex; no other wheel depends on the day, so nothing is
 * rebuilt.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import b2b.wine9.com.wineb2b.view.custom.pickview.LoopListener;

class DayWheelListener implements LoopListener {

	final DatePickerPopup datePicker;

	DayWheelListener(DatePickerPopup datePicker) {
		this.datePicker = datePicker;
	}

	@Override
	public void onItemSelected(int i) {
		datePicker.dayIndex = i;
	}
}
