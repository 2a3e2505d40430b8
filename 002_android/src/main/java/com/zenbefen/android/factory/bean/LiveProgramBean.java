package com.zenbefen.android.factory.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One programme of a channel's guide; zhi_play is "1" for the programme on air. */
public class LiveProgramBean {
	private String id, theme, dates, start_time, zhi_play, display, m3u8;
	private ArrayList<VideoRateBean> channel_stream = new ArrayList<>();

	public LiveProgramBean(JSONObject o) {
		id = o.optString("id");
		theme = o.optString("theme");
		dates = o.optString("dates");
		start_time = o.optString("start_time");
		zhi_play = o.optString("zhi_play");
		display = o.optString("display");
		m3u8 = o.optString("m3u8");
		JSONArray streams = o.optJSONArray("channel_stream");
		for (int i = 0; streams != null && i < streams.length(); i++) {
			channel_stream.add(new VideoRateBean(streams.optJSONObject(i)));
		}
	}

	public String getId() {
		return id;
	}

	public String getTheme() {
		return theme;
	}

	public String getDates() {
		return dates;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getZhi_play() {
		return zhi_play;
	}

	public String getDisplay() {
		return display;
	}

	public String getM3u8() {
		return m3u8;
	}

	public ArrayList<VideoRateBean> getChannel_stream() {
		return channel_stream;
	}
}
