/*
 * Small date helpers: formatting epoch milliseconds or the current time with a pattern, building a
 * year-month string, converting text between two patterns, and converting between "yyyy-MM-dd"
 * text and an 8-digit yyyyMMdd integer.
 */
package com.quametec.tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class DateUtil {
	public static String ms2Date(long ms, String fmt) {
		// This fallback text is returned if formatting throws NumberFormatException.
		String res = "无效日期";
		try {
			res = DateFormatUtils.format(ms, fmt);
		} catch (java.lang.NumberFormatException ex) {
		}
		return res;
	}

	public static String getYYYYMM() {
		Calendar cal = Calendar.getInstance();
		int yyyy = cal.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added, and single-digit months get a leading zero,
		// so month 3 gives the year followed by "03".
		int month = cal.get(Calendar.MONTH) + 1;
		String mm = "" + month;
		if (month < 10) {
			mm = "0" + month;
		}
		return yyyy + mm;
	}

	public static String getTime(String fmt) {
		long ms = System.currentTimeMillis();
		return ms2Date(ms, fmt);
	}

	/**
	 * 将时间由from格式转化成to格式
	 */
	public static String format(String time, String from, String to) {
		// Stays null when time does not match the from pattern, since the ParseException is only
		// printed.
		String out = null;
		DateFormat from_f = new SimpleDateFormat(from);
		DateFormat to_f = new SimpleDateFormat(to);

		try {
			Date date = from_f.parse(time);
			out = to_f.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return out;

	}

	public static int date2int(String yyyy_MM_dd) {
		String yyyyMMdd = yyyy_MM_dd.replaceAll("-", "");
		int i = Integer.valueOf(yyyyMMdd);
		return i;
	}

	public static String int2date(int yyyyMMdd) {
		String date = String.valueOf(yyyyMMdd);
		// Expects exactly eight digits, which the fixed substring positions split 4-2-2.
		String yyyy = date.substring(0, 4);
		String mm = date.substring(4, 6);
		String dd = date.substring(6, 8);
		return yyyy + "-" + mm + "-" + dd;
	}
}
