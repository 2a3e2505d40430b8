package com.zenbefen.android.factory.variable;

/**
 * App-wide settings and the values that the running app (and the larger program around these
 * screens) leaves for the screens to read.
 */
public class Variable {

	/**
	 * WeatherProcessor uses these three settings when it opens FinalDb for the weather cache.
	 */
	public static final String DATABASE_NAME = "factory.db";
	public static final boolean IS_DEBUG = false;
	public static final int DATABASE_VERSION = 1;

	/** Display size in pixels and density; BaseApplication sets them from the display. */
	public static int WIDTH = 480;
	public static int HEIGHT = 800;
	/**
	 * Until set, density 1 makes Util.toDip return dp unchanged.
	 */
	public static float DENSITY = 1f;

	/** Folder for downloaded files (such as the weather background); BaseApplication sets it. */
	public static String FILE_PATH = System.getProperty("java.io.tmpdir");

	/** Minimum horizontal travel in pixels for a swipe to count. */
	public static int LEFT_RIGHT_DISTANCE = 100;

	/** The city the user is in; it can't be removed from the city list. */
	public static String CITY_NAME = "北京";

	/** The last known position, as the location service reports it. */
	public static String LAT = "";
	/**
	 * Both stay empty while no position is known.
	 */
	public static String LNG = "";

	/** Left by the sign-in of the larger program: empty while nobody is signed in. */
	public static String SETTING_USER_TOKEN = "";
	public static String SETTING_USER_AVATAR = "";
}
