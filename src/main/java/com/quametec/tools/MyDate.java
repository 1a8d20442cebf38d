/*
 * Formats the current device time in three fixed patterns, using the default time zone. It also
 * measures the gap in minutes between two "day time" strings. Each call builds its own
 * SimpleDateFormat, so the methods share no state.
 */
package com.quametec.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDate {

	public static String getDateCN() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
		String date = format.format(new Date(System.currentTimeMillis()));
		return date;
	}

	public static String getDateEN() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = format.format(new Date(System.currentTimeMillis()));
		return date;
	}

	public static String getDateSec() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String date = format.format(new Date(System.currentTimeMillis()));
		return date;
	}

	/**
	 * 计算两个时间的差值，以60分钟为准 eg:10:30---11:00 为30
	 */
	public static int getTimeDifference(String now, String out) {
		// Stays 0 when either string has no space-separated time part, or when a time lacks hour
		// and minute fields.
		int min = 0;
		String[] nowInfo = now.split(" ");
		String[] outInfo = out.split(" ");
		if (outInfo.length >= 2 && nowInfo.length >= 2) {
			// The time parts are read crosswise, so the result is out's time minus now's time.
			// With the same day part, now 10:30 and out 11:00 give (11-10)*60+0-30 = 30.
			String[] nowtime = outInfo[1].split(":");
			String[] outtime = nowInfo[1].split(":");
			if (nowtime.length >= 2 && outtime.length >= 2) {
				String nowhour = nowtime[0];
				String nowmin = nowtime[1];
				String outhour = outtime[0];
				String outmin = outtime[1];
				// Different day parts always give 50, whatever the times are. A non-numeric hour
				// or minute throws an uncaught NumberFormatException.
				if (!outInfo[0].equals(nowInfo[0])) {
					min = 50;
				} else if (nowhour.equals(outhour)) {
					min = Integer.valueOf(nowmin) - Integer.valueOf(outmin);
				} else {
					min = (Integer.valueOf(nowhour) - Integer.valueOf(outhour)) * 60 + Integer.valueOf(nowmin) - Integer.valueOf(outmin);
				}
			}
		}
		System.out.println("time difference:" + min);
		return min;
	}
}
