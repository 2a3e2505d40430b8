package com.zenbefen.android.factory.constants;

/** State shared by the live screens: the server's notice total and whether the notice badge shows. */
public class LiveApi {
	/**
	 * Static: one value for the whole process, lost when the process ends.
	 */
	public static int LIVE_NOTICE_NUM;
	public static boolean LIVE_NOTICE_SHOW;
}
