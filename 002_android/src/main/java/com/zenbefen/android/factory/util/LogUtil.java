package com.zenbefen.android.factory.util;

import android.util.Log;

/** The app's log, under one tag. */
public class LogUtil {

	private static final String TAG = "factory";

	public static void e(String msg) {
		// String.valueOf logs null as the text "null" instead of handing null to Log.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
