package com.example.breadQ;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Tells whether a text is a date written in a given pattern.
 */
public class JudgeDate {

	/**
	 * True when the whole text parses with the pattern (SimpleDateFormat's usual leniency), false
	 * for null, empty or other text.
	 */
	public static boolean isDate(String date, String pattern) {
		if (TextUtils.isEmpty(date) || TextUtils.isEmpty(pattern))
			return false;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		ParsePosition pos = new ParsePosition(0);
		return sdf.parse(date.trim(), pos) != null && pos.getIndex() == date.trim().length();
	}
}
