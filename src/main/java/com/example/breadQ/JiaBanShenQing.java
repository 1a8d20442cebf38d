/*
 * Adapts the ShenQing form for overtime. It posts to the ovtApp endpoint under ROOT, returns
 * JiaBanLeiBie from $jumpTo, and adds a same-day rule through $moreCheck.
 */
package com.example.breadQ;

import com.quametec.tools.Pref;

import java.util.Calendar;

public class JiaBanShenQing extends ShenQing {
	@Override
	String $getUrl() {
		String root = Pref.getString(this, "ROOT", null);
		return root + "HandleOvtAction/ovtApp";
	}

	@Override
	Class $jumpTo() {
		return JiaBanLeiBie.class;
	}

	@Override
	protected String $getTitle() {
		return "加班申请";
	}

	@Override
	protected String $moreCheck() {
		// Year, month and day must all match. A start at 20:00 and an end at 01:00 the next day
		// differ in day, so the message is returned; an empty string means the check passed.
		if (start.get(Calendar.YEAR) != end.get(Calendar.YEAR)
				|| start.get(Calendar.MONTH) != end.get(Calendar.MONTH)
				|| start.get(Calendar.DAY_OF_MONTH) != end
						.get(Calendar.DAY_OF_MONTH))
			return "加班不能跨天";
		return "";
	};
}
