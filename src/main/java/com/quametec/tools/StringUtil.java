package com.quametec.tools;

import java.util.regex.Pattern;

/**
 * String checks shared by the screens.
 */
public class StringUtil {

	/** The same rule as the register screen's own check: 13x, 15x (not 154), 17x, 18x. */
	private static final Pattern MOBILE = Pattern
			.compile("^((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

	/** Whether the text is a mainland mobile number of 11 digits. */
	public static boolean isMobileNum(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		return MOBILE.matcher(mobiles.trim()).matches();
	}
}
