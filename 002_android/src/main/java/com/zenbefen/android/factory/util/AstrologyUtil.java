package com.zenbefen.android.factory.util;

import java.util.Calendar;
import java.util.Date;

/** Star signs by date. */
public class AstrologyUtil {

	/**
	 * First day of the sign that starts in each month, January (Aquarius) to December
	 * (Capricorn); the sign's grid index is its starting month.
	 */
	private static final int[] START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * The grid index of the date's sign: 0 Aquarius, 1 Pisces, 2 Aries ... 11 Capricorn.
	 */
	public static int getConstellation(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		// Before its start day a date still has the previous month's sign: 18 February gives 0,
		// Aquarius.
		int index = calendar.get(Calendar.DAY_OF_MONTH) >= START_DAY[month] ? month : month - 1;
		// 1 to 19 January come before Aquarius and wrap round to 11, Capricorn.
		return index < 0 ? 11 : index;
	}
}
