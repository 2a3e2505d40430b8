package com.zenbefen.android.factory.bean;

/** One tab of a pager: its title. */
public class TabData {
	private String title;

	public TabData(String title, int index) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
