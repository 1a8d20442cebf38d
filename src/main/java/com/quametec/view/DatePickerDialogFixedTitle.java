package com.quametec.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A DatePickerDialog whose title stays as set when it opens: turning the spinners changes only
 * the picked date, not the title.
 */
public class DatePickerDialogFixedTitle extends DatePickerDialog {

	public DatePickerDialogFixedTitle(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle("请选择日期");
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// Keeps the picker in step without rewriting the title.
		view.init(year, month, day, this);
	}
}
