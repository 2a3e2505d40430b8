/*
 * Declares the two callbacks, refresh and load-more, that a listener implements.
 */
package com.zenbefen.android.factory.ui.views.interfaces;

/** Pull-to-refresh callbacks. */
public interface IXListViewListener {

	void onRefresh();

	void onLoadMore();
}
