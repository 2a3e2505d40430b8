/*
 * Wraps the private preferences file "app_setting" with typed get and put pairs. Each put is
 * applied asynchronously.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one preferences file. */
public class SharedPreferenceService {

	private final SharedPreferences sp;

	private SharedPreferenceService(Context context) {
		sp = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
	}

	public static SharedPreferenceService getInstance(Context context) {
		// Each call builds a new wrapper on the application context; Android hands back the same
		// preferences object for the same file name.
		return new SharedPreferenceService(context.getApplicationContext());
	}

	/**
	 * A key stored under another type makes the typed get throw ClassCastException.
	 */
	public boolean get(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public int get(String key, int def) {
		return sp.getInt(key, def);
	}

	public String get(String key, String def) {
		return sp.getString(key, def);
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
}
