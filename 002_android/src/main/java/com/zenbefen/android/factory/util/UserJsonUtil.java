/*
 * Turns the user api's JSON array text into UserBean objects, one per element, with each bound
 * platform's type as a BindPlatBean.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.BindPlatBean;
import com.zenbefen.android.factory.bean.UserBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserJsonUtil {

	/** Reads the profile list the user api answers: [{"nick_name", "avatar", "sex", "birthday", "bind_plats": [{"type"}], ...}]. */
	public static List<UserBean> getSettingList(String json) throws JSONException {
		// Text that is not a JSON array throws JSONException to the caller.
		JSONArray array = new JSONArray(json);
		List<UserBean> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			ArrayList<BindPlatBean> plats = new ArrayList<>();
			JSONArray bind = o.optJSONArray("bind_plats");
			// A missing bind_plats gives an empty list.
			for (int j = 0; bind != null && j < bind.length(); j++) {
				plats.add(new BindPlatBean(bind.getJSONObject(j).optString("type")));
			}
			// optString gives "" for a missing field; is_exist_password and copywriting_credit are
			// read too.
			list.add(new UserBean(o.optString("nick_name"), o.optString("avatar"), o.optString("sex"),
					o.optString("birthday"), plats, o.optString("is_exist_password"), o.optString("copywriting_credit")));
		}
		return list;
	}
}
