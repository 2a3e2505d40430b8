/*
 * Parses the live channel, programme and chat message lists. getChannelData and parseJsonData pass
 * each array element to a bean constructor. parseInteractiveMessageData copies named fields into a
 * message bean through setters.
 */
package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.bean.LiveInteractiveMessageBean;
import com.zenbefen.android.factory.bean.LiveProgramBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Turns the live server's answers (JSON arrays) into beans; text that is no array gives an empty list. */
public class LiveJsonParse {

	public static List<LiveChannelBean> getChannelData(String json) {
		List<LiveChannelBean> list = new ArrayList<>();
		// If element i is not an object, elements 0 to i-1 are still returned; this parser does
		// not clear the list.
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
		// As in getChannelData, items parsed before a bad element are kept.
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(new LiveProgramBean(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		return list;
	}

	/**
	 * The messages of a chat list answer (a JSON array); an answer that does not parse gives an
	 * empty list.
	 */
	public static List<LiveInteractiveMessageBean> parseInteractiveMessageData(String json) {
		List<LiveInteractiveMessageBean> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				LiveInteractiveMessageBean bean = new LiveInteractiveMessageBean();
				// optInt gives 0 for a missing or non-numeric id, and optString gives an empty
				// string for each missing field.
				bean.setId(obj.optInt("id"));
				bean.setUser_name(obj.optString("user_name"));
				bean.setCreate_time(obj.optString("create_time"));
				bean.setMessage(obj.optString("message"));
				bean.setImg_url(obj.optString("img_url"));
				bean.setAudio_url(obj.optString("audio_url"));
				bean.setAudio_duration(obj.optString("audio_duration"));
				bean.setLocation(obj.optString("location"));
				list.add(bean);
			}
		} catch (JSONException e) {
			// Unlike the two parsers above, a partly parsed answer yields nothing at all.
			list.clear();
		}
		return list;
	}
}
