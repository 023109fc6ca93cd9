/*
 * Shows a year, month and day wheel picker in a full-screen popup and reports the confirmed date
 * to an OnDateSelectedListener. The constructors store the year range and turn a "yyyy-MM-dd"
 * start date into three zero-based indexes before initViews builds the wheels from them. The
 * package-level wheel listeners write the same indexes as the user scrolls, and the year and month
 * listeners call updateDays to rebuild the day list for the new month length. On confirm, onClick
 * turns the indexes back into a date, then the picker slides out.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.view.custom.pickview.LoopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerPopup extends PopupWindow implements View.OnClickListener {

	public interface OnDateSelectedListener {
		/**
		 * Receives the calendar year, the month from 1 to 12, the day of the month from 1, and the
		 * same date as a "yyyy-MM-dd" string.
		 */
		public void onDateSelected(int year, int month, int day, String date);
	}

	private Context context;
	private OnDateSelectedListener dateListener;

	public View contentView;
	public Button cancelButton;
	public Button confirmButton;
	public View pickerContainer;
	public LoopView yearWheel;
	public LoopView monthWheel;
	public LoopView dayWheel;
	/**
	 * yearIndex is the offset from startYear, monthIndex counts from 0 like Calendar.MONTH, and
	 * dayIndex is the day of the month minus one; each is also the position of its wheel.
	 */
	int yearIndex = 0;
	int monthIndex = 0;
	int dayIndex = 0;

	List<String> yearItems = new ArrayList<String>();
	List<String> monthItems = new ArrayList<String>();
	List<String> dayItems = new ArrayList<String>();
	private int startYear;
	private int endYear;
	private static final int DEFAULT_START_YEAR = 1900;

	/**
	 * setSelectedDate must run before initViews, because initWheels and updateDays hand the
	 * indexes it sets to the wheels as their starting positions.
	 */
	public DatePickerPopup(Context context, int startYear, int endYear, OnDateSelectedListener listener) {
		super();
		this.context = context;
		this.startYear = startYear;
		this.endYear = endYear;
		this.dateListener = listener;
		setSelectedDate(currentDate());
		initViews();
	}
	
	public DatePickerPopup(Context context, int startYear, int endYear, String defaultDate, OnDateSelectedListener listener) {
		super();
		this.context = context;
		this.startYear = startYear;
		this.endYear = endYear;
		this.dateListener = listener;
		setSelectedDate(defaultDate);
		initViews();
	}

	public DatePickerPopup(Context context, String defaultDate, OnDateSelectedListener listener) {
		this(context, DEFAULT_START_YEAR, Calendar.getInstance().get(Calendar.YEAR), defaultDate, listener);
	}

	public DatePickerPopup(Context context, OnDateSelectedListener listener) {
		this(context, DEFAULT_START_YEAR, Calendar.getInstance().get(Calendar.YEAR), listener);
	}

	private void initViews() {
		contentView = LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
		yearWheel = (LoopView) contentView.findViewById(R.id.picker_year);
		monthWheel = (LoopView) contentView.findViewById(R.id.picker_month);
		dayWheel = (LoopView) contentView.findViewById(R.id.picker_day);
		pickerContainer = contentView.findViewById(R.id.container_picker);

		yearWheel.prepare();
		monthWheel.prepare();
		dayWheel.prepare();
		yearWheel.setTextSize(25.0F);
		monthWheel.setTextSize(25.0F);
		dayWheel.setTextSize(25.0F);
		yearWheel.setListener(new YearWheelListener(this));
		monthWheel.setListener(new MonthWheelListener(this));
		dayWheel.setListener(new DayWheelListener(this));

		// initWheels must come first, because updateDays reads the year and month indexes to size
		// the day list before it sets the day wheel.
		initWheels();
		updateDays();

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		contentView.setOnClickListener(this);

		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.FadeInPopWin);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
	}

	private void initWheels() {
		// the end year is included so that it can be selected
		for (int i = 0, ilen = endYear - startYear; i <= ilen; i++) {
			yearItems.add(formatTwoDigits(startYear + i));
		}
		for (int i = 1; i <= 12; i++) {
			monthItems.add(formatTwoDigits(i));
		}
		yearWheel.setArrayList((ArrayList) yearItems);
		yearWheel.setInitPosition(yearIndex);
		monthWheel.setArrayList((ArrayList) monthItems);
		monthWheel.setInitPosition(monthIndex);
	}

	final void updateDays() {
		Calendar calendar = Calendar.getInstance();
		dayItems = new ArrayList<String>();
		// start from the first day so the month does not roll over
		calendar.set(Calendar.DATE, 1);
		// Example: startYear 1900, yearIndex 100 and monthIndex 1 give February 2000, so maxDays
		// is 29 and the items run from "01" to "29".
		calendar.set(Calendar.YEAR, startYear + yearIndex);
		calendar.set(Calendar.MONTH, monthIndex);
		int maxDays = calendar.getActualMaximum(Calendar.DATE);
		for (int i = 0; i < maxDays; i++) {
			dayItems.add(formatTwoDigits(i + 1));
		}
		dayWheel.setArrayList((ArrayList) dayItems);
		dayWheel.setInitPosition(dayIndex);
		// a shorter month moves the wheel to its last day; the index follows
		dayIndex = dayWheel.getSelectedItem();
	}

	/**
	 * Sets only the three indexes and touches no wheel, so a wheel shows the date only once
	 * initViews or updateDays reads them. A null, empty or unparsable string leaves the indexes as
	 * they were, which at first are startYear, January and day 1.
	 */
	public void setSelectedDate(String date) {
		if (!TextUtils.isEmpty(date)) {
			long time = parseDate(date);
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			if (time != -1) {
				calendar.setTimeInMillis(time);
				// Example: "2015-03-08" with startYear 1900 gives yearIndex 115, monthIndex 2 and
				// dayIndex 7.
				yearIndex = calendar.get(Calendar.YEAR) - startYear;
				monthIndex = calendar.get(Calendar.MONTH);
				dayIndex = calendar.get(Calendar.DATE) - 1;
			}
		}
	}

	public void showWithAnimation(Activity activity) {
		if (activity != null) {
			// The picker rises from one own height below its place to rest over 400 ms after the
			// popup is shown at the bottom of the window; a null activity shows nothing.
			TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			trans.setDuration(400);
			trans.setInterpolator(new AccelerateDecelerateInterpolator());
			pickerContainer.startAnimation(trans);
		}
	}

	public void dismissWithAnimation() {
		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		trans.setDuration(400);
		trans.setInterpolator(new AccelerateInterpolator());
		// Only the container slides; the popup window is not dismissed here, and
		// DatePickerDismissListener receives this popup as the animation's listener.
		trans.setAnimationListener(new DatePickerDismissListener(this));
		pickerContainer.startAnimation(trans);
	}

	@Override
	public void onClick(View v) {
		if (v == contentView || v == cancelButton) {
			dismissWithAnimation();
		} else if (v == confirmButton) {
			if (dateListener != null) {
				// Indexes become calendar numbers again: startYear 1900 with indexes 115, 2 and 7
				// gives 2015, 3 and 8, and the string "2015-03-08".
				int year = startYear + yearIndex;
				int month = monthIndex + 1;
				int day = dayIndex + 1;
				StringBuffer sb = new StringBuffer();
				sb.append(String.valueOf(year)).append("-").append(formatTwoDigits(month)).append("-").append(formatTwoDigits(day));
				dateListener.onDateSelected(year, month, day, sb.toString());
			}
			// The popup slides out whether or not a listener is set, and only after the listener
			// has run.
			dismissWithAnimation();
		}
	}

	/**
	 * Returns epoch milliseconds for a "yyyy-MM-dd" string, or -1 when parsing fails;
	 * SimpleDateFormat is lenient by default, so a month such as 13 rolls into the next year
	 * instead of failing.
	 */
	public static long parseDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date result = null;
		try {
			result = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result != null ? result.getTime() : -1;
	}

	public static String currentDate() {
		// Today's date in the same pattern that parseDate reads, so it can go straight to
		// setSelectedDate.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
	
	public static String formatTwoDigits(int value) {
		// Pads only single digits: 7 gives "07", 12 stays "12", and a year such as 1900 passes
		// through unchanged.
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
