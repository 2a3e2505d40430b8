package com.zenbefen.android.factory.bean;

/**
 * A cached text (a server answer, a saved choice) stored in FinalDb under its key (a request url
 * or a name).
 */
public class DBListBean {

	private int id;
	private String url;
	private String data;

	public DBListBean() {
	}

	public DBListBean(String url, String data) {
		this.url = url;
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
