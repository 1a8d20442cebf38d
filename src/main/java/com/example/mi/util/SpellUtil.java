package com.example.mi.util;

import java.io.UnsupportedEncodingException;

/**
 * The pinyin initials of a Chinese text, found from the GB2312 code of each character: the
 * first-level characters of GB2312 are ordered by pinyin, so the code range a character falls in
 * gives its initial. Latin letters give themselves in upper case, anything else gives "#".
 */
public class SpellUtil {

	/** GB2312 code of the first character of each initial, the last entry ends the range. */
	private static final int[] BORDERS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
			0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
			0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };

	private static final char[] INITIALS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * Second-level characters (ordered by radical, not by sound) that begin place names, and
	 * 重, which GB2312 files under zhong but reads chong in 重庆 and as a surname.
	 */
	private static final String SPECIAL_CHARS = "亳衢漯儋濮泸珲岷邳睢鄞泗溧嵊阆濉婺崂重";
	private static final String SPECIAL_INITIALS = "BQLDPLHMPSYSLSLSWLC";

	/**
	 * The initial of every character of chinese, in upper case, e.g. "北京市" gives "BJS" and
	 * "abc" gives "ABC".
	 */
	public static String converterToFirstSpell(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			sb.append(firstSpell(chinese.charAt(i)));
		}
		return sb.toString();
	}

	private static char firstSpell(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toUpperCase(c);
		}
		if (c < 128) {
			return '#';
		}
		int idx = SPECIAL_CHARS.indexOf(c);
		if (idx >= 0) {
			return SPECIAL_INITIALS.charAt(idx);
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return '#';
		}
		if (bytes.length != 2) {
			return '#';
		}
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		for (int i = 0; i < INITIALS.length; i++) {
			if (code >= BORDERS[i] && code < BORDERS[i + 1]) {
				return INITIALS[i];
			}
		}
		return '#';
	}
}
