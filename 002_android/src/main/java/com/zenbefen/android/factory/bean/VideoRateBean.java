package com.zenbefen.android.factory.bean;

import org.json.JSONObject;

/** One stream of a programme at a given rate (definition). */
public class VideoRateBean {
	private String m3u8;

	public VideoRateBean(JSONObject o) {
		m3u8 = o.optString("m3u8");
	}

	public String getM3u8() {
		return m3u8;
	}
}
