package com.zenbefen.android.factory.base;

import android.app.Application;
import android.util.DisplayMetrics;

import com.zenbefen.android.factory.variable.Variable;

/**
 * The application: a reachable instance, the display size the screens lay out with and the
 * folder for downloaded files.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Variable.WIDTH = dm.widthPixels;
		Variable.HEIGHT = dm.heightPixels;
		Variable.DENSITY = dm.density;
		Variable.FILE_PATH = getFilesDir().getAbsolutePath();
	}
}
