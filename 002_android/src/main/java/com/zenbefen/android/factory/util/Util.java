package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.variable.Variable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

/** Small helpers shared by the screens. */
public class Util {

	/** The text cached under key (a DBListBean), or null. */
	public static Object find(FinalDb fdb, Class<?> clazz, String key) {
		// Only the first matching row is used; save keeps at most one row per key.
		List<?> list = fdb.findAllByWhere(clazz, "url = ?", key);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Caches data under key, replacing what was there. */
	public static void save(FinalDb fdb, Class<?> clazz, String data, String key) {
		// Deleting first keeps one row per key, so find returns the latest data.
		fdb.deleteByWhere(clazz, "url = ?", key);
		fdb.save(new DBListBean(key, data));
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(View view) {
		// Focus first, since the input method opens for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** dp to pixels. */
	public static int toDip(int dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dp * Variable.DENSITY + 0.5f);
	}

	public static void setVisibility(View view, int visibility) {
		// A null view is ignored, and an unchanged visibility is not set again.
		if (view != null && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	public static boolean isConnected() {
		// Uses the application context, so it can be called without a screen.
		NetworkInfo info = connectivity(BaseApplication.getInstance()).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiActive(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static String enCodeUtf8(String value) throws UnsupportedEncodingException {
		// Form encoding: a space becomes "+".
		return URLEncoder.encode(value, "UTF-8");
	}

	public static boolean isEmpty(String value) {
		// Whitespace-only text counts as empty.
		return value == null || value.trim().length() == 0;
	}

	/** The image url asking the server for a picture of width x height pixels. */
	public static String getImageUrlByWidthHeight(String url, int width, int height) {
		// Joins with "&" when a query is already there: "a.jpg?x=1" becomes
		// "a.jpg?x=1&width=100&height=80".
		return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
	}

	/**
	 * Lets layout keep clear of the status bar (enabled) or reach under it (full screen). No
	 * system-bar tint library is used here, so tintManager stays unused.
	 */
	public static void enabledSystemBarTintManager(Object tintManager, Activity activity, View layout, boolean enabled) {
		layout.setFitsSystemWindows(enabled);
		// Asks for the insets again so the new setting takes effect now.
		layout.requestApplyInsets();
	}
}
