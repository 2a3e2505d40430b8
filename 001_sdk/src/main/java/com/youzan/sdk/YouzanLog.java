package com.youzan.sdk;

import android.util.Log;

/**
 * The SDK's log, written to Android's log under one tag.
 */
public final class YouzanLog {
	private static final String TAG = "ShopSDK";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	/**
	 * The caller's tag goes into the message; Android's log tag stays ShopSDK.
	 */
	public static void w(String tag, String msg) {
		Log.w(TAG, tag + ": " + msg);
	}
}
