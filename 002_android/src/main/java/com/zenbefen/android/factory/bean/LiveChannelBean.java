package com.zenbefen.android.factory.bean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A live channel: video or radio ("is_audio" "1"), its stream, current programme and share data. */
public class LiveChannelBean {
	private String name, snap, brief, cur_program_name, m3u8, save_time;
	private int ratioWidth, ratioHeight;
	private boolean audio;
	private Map<String, String> shareMap = new HashMap<>();

	public LiveChannelBean(JSONObject o) {
		name = o.optString("name");
		snap = o.optString("snap");
		brief = o.optString("brief");
		cur_program_name = o.optString("cur_program_name");
		m3u8 = o.optString("m3u8");
		save_time = o.optString("save_time");
		ratioWidth = o.optInt("ratio_width");
		ratioHeight = o.optInt("ratio_height");
		audio = "1".equals(o.optString("is_audio"));
		JSONObject share = o.optJSONObject("share");
		for (Iterator<String> keys = share != null ? share.keys() : null; keys != null && keys.hasNext(); ) {
			String key = keys.next();
			shareMap.put(key, share.optString(key));
		}
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getShareMap() {
		return shareMap;
	}

	public String getSnap() {
		return snap;
	}

	public String getBrief() {
		return brief;
	}

	public String getCur_program_name() {
		return cur_program_name;
	}

	public String getM3u8() {
		return m3u8;
	}

	public String getSave_time() {
		return save_time;
	}

	public int getRatioWidth() {
		return ratioWidth;
	}

	public int getRatioHeight() {
		return ratioHeight;
	}

	public boolean isAudio() {
		return audio;
	}
}
