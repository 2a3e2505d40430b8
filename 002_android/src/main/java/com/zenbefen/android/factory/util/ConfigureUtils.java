package com.zenbefen.android.factory.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.zenbefen.android.factory.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's configuration, read once from assets/config.json: the api base, the template and api
 * maps, and the module list with each module's api_data and module_data. A nested object of a map
 * is kept as its JSON text; the getMulti* look-ups take a path such as "attrs/columnHeight" into it.
 */
public class ConfigureUtils {

	public static String api_base;
	public static Map<String, String> template_map;
	public static Map<String, String> api_map;
	/** One entry per module, with its "ui" and "sign". */
	public static List<Map<String, String>> module_list_local = new ArrayList<>();
	private static final Map<String, Map<String, String>> moduleData = new HashMap<>();
	private static final Map<String, Map<String, String>> apiData = new HashMap<>();

	static {
		try {
			// Runs on first use of the class, so the BaseApplication instance must exist by then.
			InputStream in = BaseApplication.getInstance().getAssets().open("config.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads the whole file, since JSONObject needs the complete text.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject config = new JSONObject(out.toString("UTF-8"));
			// api_base and modules are required; a missing template_map or api_map gives an empty
			// map.
			api_base = config.getString("api_base");
			template_map = toMap(config.optJSONObject("template_map"));
			api_map = toMap(config.optJSONObject("api_map"));
			JSONArray modules = config.getJSONArray("modules");
			for (int i = 0; i < modules.length(); i++) {
				JSONObject module = modules.getJSONObject(i);
				Map<String, String> entry = new HashMap<>();
				entry.put("ui", module.getString("ui"));
				entry.put("sign", module.getString("sign"));
				module_list_local.add(entry);
				// A repeated sign replaces the earlier module's data, while module_list_local
				// keeps both entries.
				moduleData.put(entry.get("sign"), toMap(module.optJSONObject("module_data")));
				apiData.put(entry.get("sign"), toMap(module.optJSONObject("api_data")));
			}
		} catch (Exception e) {
			// A failure here fails class initialisation, so every later use of ConfigureUtils
			// throws as well.
			throw new IllegalStateException("assets/config.json can't be read", e);
		}
	}

	private static Map<String, String> toMap(JSONObject obj) {
		Map<String, String> map = new HashMap<>();
		if (obj != null) {
			for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
				String key = keys.next();
				// optString turns numbers and nested objects into text: 3 becomes "3", and {"a":1}
				// becomes its JSON text.
				map.put(key, obj.optString(key));
			}
		}
		return map;
	}

	/** The module_data of the module with this sign (empty for an unknown sign). */
	public static Map<String, String> getModuleData(String sign) {
		Map<String, String> map = moduleData.get(sign);
		// A new map each time, so writing to it changes no configuration.
		return map != null ? map : new HashMap<String, String>();
	}

	/** The api_data of the module with this sign (empty for an unknown sign). */
	public static Map<String, String> getApiData(String sign) {
		Map<String, String> map = apiData.get(sign);
		return map != null ? map : new HashMap<String, String>();
	}

	/** The api base joined with the map's path for key; the path already holds a query string. */
	public static String getUrl(Map<String, String> map, String key) {
		String path = map.get(key);
		// An unknown key gives "", not the bare api base.
		return path == null ? "" : api_base + path;
	}

	public static String getUrl(Map<String, String> map, String key, Map<String, String> params) {
		StringBuilder url = new StringBuilder(getUrl(map, key));
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Params are appended as given, in the map's iteration order; encoding them is the
			// caller's job.
			url.append('&').append(param.getKey()).append('=').append(param.getValue());
		}
		return url.toString();
	}

	/** The sign of the module whose ui is this, or null when there is none. */
	public static String getSign(String ui) {
		for (Map<String, String> module : module_list_local) {
			// When several modules share a ui, the first one listed wins.
			if (ui.equals(module.get("ui"))) {
				return module.get("sign");
			}
		}
		return null;
	}

	/** The city list of the WeatherAddCity module, searched by the (url-encoded) keywords. */
	public static String getWeatherCityUrl(String keywords) {
		String sign = getSign("WeatherAddCity");
		return sign == null ? "" : getUrl(getApiData(sign), "city_list") + "&keywords=" + keywords;
	}

	/** The value at a path like "attrs/isOpenShare": each part but the last names a nested object. */
	public static String getMultiValue(Map<String, String> map, String key, String defaultValue) {
		String[] parts = key.split("/");
		String value = map.get(parts[0]);
		try {
			// Example: attrs = {"columnHeight":"40"} and the key "attrs/columnHeight" give "40"; a
			// missing part ends the walk with null.
			for (int i = 1; i < parts.length && value != null; i++) {
				JSONObject obj = new JSONObject(value);
				value = obj.has(parts[i]) ? obj.getString(parts[i]) : null;
			}
		} catch (Exception e) {
			// A part that is not a JSON object gives the default rather than an error.
			value = null;
		}
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	public static int getMultiNum(Map<String, String> map, String key, int defaultValue) {
		try {
			// The default goes in as text, so a missing value parses back to it; "40px" also gives
			// the default.
			return Integer.parseInt(getMultiValue(map, key, "" + defaultValue).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int getMultiColor(Map<String, String> map, String key, String defaultColor) {
		try {
			return Color.parseColor(getMultiValue(map, key, defaultColor));
		} catch (IllegalArgumentException e) {
			// defaultColor must itself be a valid colour, or this throws.
			return Color.parseColor(defaultColor);
		}
	}

	/** Tab text colours: attrs/columnSelectedColor for the selected tab, attrs/columnFontColor otherwise. */
	public static ColorStateList getTabTextColor(Map<String, String> map) {
		return new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { getMultiColor(map, "attrs/columnSelectedColor", "#ff6600"),
						getMultiColor(map, "attrs/columnFontColor", "#333333") });
	}
}
