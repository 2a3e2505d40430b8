package com.zenbefen.android.factory.interfaces;

/**
 * Asked by a {@link DataListView} for data: isRefresh is true when the user pulled the list.
 */
public interface DataLoadListener {
	/**
	 * Called with the asking view; isRefresh is false when more is asked without a pull.
	 */
	void onLoadMore(DataListView xListLayout, boolean isRefresh);
}
