package com.zenbefen.android.factory.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as text in a given pattern. */
public class DataConvertUtil {

	/** The time written again in the pattern (e.g. "2024-5-1 8:00" to "2024-05-01 08:00"); unreadable text stays as it is. */
	public static String formatTime(String time, String format) {
		// A new format on every call, so no SimpleDateFormat is shared between threads.
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.CHINA);
		try {
			// Only the leading part the pattern can read is used; any trailing text is dropped.
			return f.format(f.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	public static String getNowTime(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	/** True when time1 is later than time2; false when either cannot be read. */
	public static boolean compareTime(String time1, String time2, String format) {
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.CHINA);
		try {
			// Equal times give false.
			return f.parse(time1).after(f.parse(time2));
		} catch (ParseException e) {
			return false;
		}
	}
}
