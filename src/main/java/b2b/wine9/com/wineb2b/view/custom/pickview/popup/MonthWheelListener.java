/*
 * Stores the scrolled month as monthIndex, then rebuilds the day wheel, because the month sets how
 * many days it lists.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import b2b.wine9.com.wineb2b.view.custom.pickview.LoopListener;

class MonthWheelListener implements LoopListener {

	final DatePickerPopup datePicker;

	MonthWheelListener(DatePickerPopup datePicker) {
		this.datePicker = datePicker;
	}

	@Override
	public void onItemSelected(int i) {
		datePicker.monthIndex = i;
		datePicker.updateDays();
	}
}
