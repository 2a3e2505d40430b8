package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.bean.LiveProgramBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Turns the live server's answers (JSON arrays) into beans; text that is no array gives an empty list. */
public class LiveJsonParse {

	public static List<LiveChannelBean> getChannelData(String json) {
		List<LiveChannelBean> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(new LiveChannelBean(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		return list;
	}

	public static List<LiveProgramBean> parseJsonData(String json) {
		List<LiveProgramBean> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(new LiveProgramBean(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		return list;
	}
}
