package com.zenbefen.android.factory.ui.views.indexlist;

import java.nio.charset.Charset;

/**
 * Matches a typed keyword against a name, either as written or by the name's initials: each
 * Chinese character as its pinyin initial, each other letter in capitals (so a keyword in capitals
 * finds "北京" by "BJ"). The initial comes from the character's place in the GB2312 table, whose
 * first level is in pinyin order: a character of the other levels stays itself.
 */
public class StringMatcher {
	/** The keyword must match from the start of the name. */
	public static final int START = 1;
	/** The keyword may match anywhere in the name. */
	public static final int ANYWHERE = 2;

	private static final Charset GB2312 = Charset.forName("GB2312");
	/** GB2312 code of the first character of each initial in LETTERS, then the end of level one. */
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/**
	 * 23 letters, no I, U or V, which begin no pinyin syllable; BOUNDS holds one entry more, the
	 * end.
	 */
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/** Whether keyword is in value (where: START or ANYWHERE), as written or in its initials. */
	public static boolean match(String value, String keyword, int where) {
		if (value == null || keyword == null) {
			return false;
		}
		String initials = initials(value);
		if (where == START) {
			// Case counts: initials are in capitals, so a lowercase keyword matches only as
			// written.
			return value.startsWith(keyword) || initials.startsWith(keyword);
		}
		return value.contains(keyword) || initials.contains(keyword);
	}

	public static String initials(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			sb.append(initial(value.charAt(i)));
		}
		return sb.toString();
	}

	private static char initial(char c) {
		// An ASCII character is its own initial, in capitals.
		if (c < 0x80) {
			return Character.toUpperCase(c);
		}
		byte[] b = String.valueOf(c).getBytes(GB2312);
		// A character GB2312 cannot encode gives no two-byte code, so it stays itself.
		int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
		// Searched from the top: the last bound at or below the code gives the letter.
		for (int i = LETTERS.length() - 1; i >= 0; i--) {
			if (code >= BOUNDS[i]) {
				// Codes from the end bound on lie past level one and stay as they are.
				return code < BOUNDS[LETTERS.length()] ? LETTERS.charAt(i) : c;
			}
		}
		return c;
	}
}
