package com.example.breadQ;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * The date (and time) wheels of the timepicker layout. The caller inflates the layout, hands it
 * here, sets the start value with initDateTimePicker and reads the choice back with getTime.
 */
public class WheelMain {
	private View view;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private boolean hasTime;
	/**
	 * Screen height in pixels, set by the caller; the wheels take at least a third of it.
	 */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
		datePicker = (DatePicker) view.findViewById(R.id.wheel_date);
		timePicker = (TimePicker) view.findViewById(R.id.wheel_time);
		timePicker.setIs24HourView(true);
	}

	/**
	 * Date wheels only; month is 0-based as in Calendar.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
		hasTime = false;
		timePicker.setVisibility(View.GONE);
	}

	/**
	 * Date and time wheels; month is 0-based as in Calendar, hour 0-23.
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		if (screenheight > 0)
			view.setMinimumHeight(screenheight / 3);
		datePicker.updateDate(year, month, day);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setVisibility(View.VISIBLE);
		hasTime = true;
	}

	/**
	 * The chosen value as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" when only the date wheels show.
	 */
	public String getTime() {
		String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
		if (!hasTime)
			return date;
		return date + String.format(Locale.US, " %02d:%02d", timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
	}
}
