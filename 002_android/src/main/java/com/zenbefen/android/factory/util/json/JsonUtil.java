package com.zenbefen.android.factory.util.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reading values out of server answers. */
public class JsonUtil {

	/** The value of key as text ("null" for a JSON null), or "" when the key is missing. */
	public static String parseJsonBykey(JSONObject obj, String key) throws JSONException {
		// getString turns numbers and booleans into text: 12 gives "12".
		return obj.has(key) ? obj.getString(key) : "";
	}

	/** The names of a city list answer: an array of objects with a "name". Empty if unreadable. */
	public static List<String> getCityNameList(String json) {
		List<String> names = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				names.add(array.getJSONObject(i).getString("name"));
			}
		} catch (Exception e) {
			// Any bad item, such as one without "name", empties the whole list rather than leaving
			// part of it.
			names.clear();
		}
		return names;
	}
}
