package com.zenbefen.android.factory.bean;

import java.io.Serializable;
import java.util.List;

/** The signed-in user's profile as the server answers it. */
public class UserBean implements Serializable {

	private final String nick_name, avatar, sex, birthday, is_exist_password, copywriting_credit;
	private final List<BindPlatBean> bindPlats;

	public UserBean(String nick_name, String avatar, String sex, String birthday, List<BindPlatBean> bindPlats,
			String is_exist_password, String copywriting_credit) {
		this.nick_name = nick_name;
		this.avatar = avatar;
		this.sex = sex;
		this.birthday = birthday;
		this.bindPlats = bindPlats;
		this.is_exist_password = is_exist_password;
		this.copywriting_credit = copywriting_credit;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	/** Shown as it is: "男" or "女". */
	public String getSex() {
		return sex;
	}

	/** yyyy-M-d */
	public String getBirthday() {
		return birthday;
	}

	public List<BindPlatBean> getBindPlats() {
		return bindPlats;
	}

	/** "1" when the user has a password. */
	public String getIs_exist_password() {
		return is_exist_password;
	}

	/** Reward text for this change; empty, "0" or "false" when there is none. */
	public String getCopywriting_credit() {
		return copywriting_credit;
	}
}
