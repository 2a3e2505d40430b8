package com.zenbefen.android.factory.interfaces;

import android.os.Bundle;

/** What a home screen's host offers: swipe and menu hooks, going home, and showing a child page. */
public interface HomeEvent {

	void left2Right();

	void rightClick();

	boolean isMenuOpen();

	void toHome();

	/**
	 * The bundle describes the child page to show.
	 */
	void gotoChild(Bundle bundle);
}
