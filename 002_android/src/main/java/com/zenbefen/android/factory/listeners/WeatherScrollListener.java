package com.zenbefen.android.factory.listeners;

/** Told how far a weather page has been scrolled down. */
public interface WeatherScrollListener {

	/**
	 * scrollY is the distance from the top of the page.
	 */
	void onScroll(int scrollY);
}
