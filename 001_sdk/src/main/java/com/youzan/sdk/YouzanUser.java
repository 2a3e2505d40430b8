/*
 * Immutable profile of the app's user: the constructor sets every field once, the getters read
 * them, and toJson writes the whole profile as one JSON object keyed by the snake_case form of
 * each field.
 */
package com.youzan.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's user, posted at login and passed to the page.
 */
public class YouzanUser {
	private final String userId;
	private final String userName;
	private final String telephone;
	private final String avatar;
	private final int gender;
	private final String nickName;
	private final String customerType;

	public YouzanUser(String userId, String userName, String telephone, String avatar,
					  int gender, String nickName, String customerType) {
		this.userId = userId;
		this.userName = userName;
		this.telephone = telephone;
		this.avatar = avatar;
		this.gender = gender;
		this.nickName = nickName;
		this.customerType = customerType;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getNickName() {
		return nickName;
	}

	public String getCustomerType() {
		return customerType;
	}

	/**
	 * The user as a JSON object (also a JavaScript expression), keyed as the login post.
	 */
	public String toJson() {
		// JSONObject.put with a null value drops the key, so a user without a telephone yields
		// JSON with no "telephone"; gender, an int, is always present.
		JSONObject json = new JSONObject();
		// The keys are fixed non-null names and no value is a non-finite number, so the declared
		// JSONException is not expected here.
		try {
			json.put("user_id", userId).put("user_name", userName).put("telephone", telephone)
					.put("avatar", avatar).put("gender", gender).put("nick_name", nickName)
					.put("customer_type", customerType);
		} catch (JSONException ignore) {
		}
		return json.toString();
	}
}
