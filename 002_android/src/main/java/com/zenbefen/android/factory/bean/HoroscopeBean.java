package com.zenbefen.android.factory.bean;

import org.json.JSONObject;

/**
 * A star sign's horoscope for one day: four ratings 1..5 (overall, love, work, money) and the
 * texts (health, business, lucky colour and number, matching sign, summary).
 */
public class HoroscopeBean {

	private String zhys, aqys, gzzk, lctz, jkzs, stzs, xyys, xysz, spxz, zhgs;

	public HoroscopeBean(JSONObject json) {
		zhys = json.optString("zhys");
		aqys = json.optString("aqys");
		gzzk = json.optString("gzzk");
		lctz = json.optString("lctz");
		jkzs = json.optString("jkzs");
		stzs = json.optString("stzs");
		xyys = json.optString("xyys");
		xysz = json.optString("xysz");
		spxz = json.optString("spxz");
		zhgs = json.optString("zhgs");
	}

	public String getZhys() {
		return zhys;
	}

	public String getAqys() {
		return aqys;
	}

	public String getGzzk() {
		return gzzk;
	}

	public String getLctz() {
		return lctz;
	}

	public String getJkzs() {
		return jkzs;
	}

	public String getStzs() {
		return stzs;
	}

	public String getXyys() {
		return xyys;
	}

	public String getXysz() {
		return xysz;
	}

	public String getSpxz() {
		return spxz;
	}

	public String getZhgs() {
		return zhgs;
	}
}
