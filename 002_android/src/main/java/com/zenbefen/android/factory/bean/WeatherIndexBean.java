package com.zenbefen.android.factory.bean;

import org.json.JSONObject;

/** One weather index (dressing, cold, sport...): its name, the short hint on the tile and the longer advice. */
public class WeatherIndexBean {

	private String name, hint, des;

	/**
	 * A missing key reads as an empty string, so these fields are never null.
	 */
	public WeatherIndexBean(JSONObject json) {
		name = json.optString("name");
		hint = json.optString("hint");
		des = json.optString("des");
	}

	public String getName() {
		return name;
	}

	public String getHint() {
		return hint;
	}

	public String getDes() {
		return des;
	}
}
