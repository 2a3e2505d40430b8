package com.zenbefen.android.factory.bean;

/** One tab of a pager: its title and its place among the tabs. */
public class TabData {
	private String title;
	private int index;

	public TabData(String title, int index) {
		this.title = title;
		this.index = index;
	}

	public String getTitle() {
		return title;
	}
}
