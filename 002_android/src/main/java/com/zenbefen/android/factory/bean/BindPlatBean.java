package com.zenbefen.android.factory.bean;

import java.io.Serializable;

/** One account the user has bound: "sina", "weixin", "qq", "shouji" (mobile) or "email". */
public class BindPlatBean implements Serializable {

	private final String type;

	public BindPlatBean(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
