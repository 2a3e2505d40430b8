/*
 * Checks that AstrologyUtil.getConstellation maps a date to a sign index from 0 (Aquarius) to 11
 * (Capricorn). It tests the first and last day of every sign, the turn of the year and a leap day.
 */
package com.zenbefen.android.factory.util;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

public class AstrologyUtilTest {

	/**
	 * Month is 1-based here and converted for GregorianCalendar. Noon keeps the date from shifting
	 * a day, e.g. sign(2024, 2, 29) builds 2024-02-29 12:00.
	 */
	private static int sign(int year, int month, int day) {
		return AstrologyUtil.getConstellation(new GregorianCalendar(year, month - 1, day, 12, 0).getTime());
	}

	@Test
	public void firstAndLastDayOfEverySignGiveItsGridIndex() {
		// grid order: Aquarius, Pisces, Aries ... Capricorn; {first month, day, last month, day}
		int[][] signs = { { 1, 20, 2, 18 }, { 2, 19, 3, 20 }, { 3, 21, 4, 19 }, { 4, 20, 5, 20 },
				{ 5, 21, 6, 21 }, { 6, 22, 7, 22 }, { 7, 23, 8, 22 }, { 8, 23, 9, 22 }, { 9, 23, 10, 23 },
				{ 10, 24, 11, 22 }, { 11, 23, 12, 21 }, { 12, 22, 1, 19 } };
		for (int i = 0; i < signs.length; i++) {
			// First days use 2023 and last days 2024, so Capricorn runs from 2023-12-22 to
			// 2024-01-19 across the year turn.
			assertEquals("first day of sign " + i, i, sign(2023, signs[i][0], signs[i][1]));
			assertEquals("last day of sign " + i, i, sign(2024, signs[i][2], signs[i][3]));
		}
		assertEquals(11, sign(2023, 12, 31));
		assertEquals(11, sign(2024, 1, 1));
		// 29 February falls inside Pisces, which runs from February 19, giving index 1.
		assertEquals(1, sign(2024, 2, 29));
	}
}
