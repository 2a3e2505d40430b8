package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

/** Whether a server answer carries data. */
public class ValidateHelper {

	/**
	 * Valid when the answer is JSON and not the server's error body (an object with "ErrorCode");
	 * with showError, an error body's "ErrorText" is shown.
	 */
	public static boolean isValidData(Context context, String json, boolean showError) {
		if (isHogeValidData(context, json)) {
			return true;
		}
		// Parsed only when the text names ErrorText; an unreadable error body shows no toast.
		if (showError && !TextUtils.isEmpty(json) && json.contains("ErrorText")) {
			try {
				Toast.makeText(context, new JSONObject(json).getString("ErrorText"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/** Valid when the answer is JSON (an object or an array, maybe empty) and no error body. */
	public static boolean isHogeValidData(Context context, String json) {
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			// Only an object or an array counts; a top-level string, number or boolean is not
			// valid.
			Object value = new JSONTokener(json).nextValue();
			return value instanceof org.json.JSONArray
					|| (value instanceof JSONObject && !((JSONObject) value).has("ErrorCode"));
		} catch (Exception e) {
			return false;
		}
	}
}
