package com.quametec.tools;

import java.util.Random;

/**
 * Numbers for the SMS verification codes. Callers send String.valueOf(ranDomNum()) by SMS and
 * compare it with the code the user types, so the number always has four digits (no leading
 * zero), like the screens' default code.
 */
public class NumberHelper {

	private static final Random RANDOM = new Random();

	/** A random four-digit number, 1000 to 9999. */
	public static int ranDomNum() {
		return 1000 + RANDOM.nextInt(9000);
	}
}
