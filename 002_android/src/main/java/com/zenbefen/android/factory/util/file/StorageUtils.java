package com.zenbefen.android.factory.util.file;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/**
	 * The folder for the files the app makes (photos, recordings), ending with a slash.
	 */
	public static String getPath(Context context) {
		// Null when shared storage is unavailable; the app's internal folder is used then.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
