package com.zenbefen.android.factory.util;

/** Lenient conversions of the texts that config and server answers hold. */
public class ConvertUtils {

	/** The number in value, 0 when there is none. */
	public static int toInt(String value) {
		try {
			// " 12 " gives 12; null, "" and "12.5" give 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** "1"/"true" give true, "0"/"false" give false, anything else gives defaultValue. */
	public static boolean toBoolean(String value, boolean defaultValue) {
		// "1" and "0" must match exactly (" 1" gives the default); true and false ignore case, and
		// null gives the default.
		if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	public static boolean toBoolean(String value) {
		return toBoolean(value, false);
	}
}
