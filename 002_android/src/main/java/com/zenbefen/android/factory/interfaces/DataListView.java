package com.zenbefen.android.factory.interfaces;

/**
 * A list view that loads its data through a {@link DataLoadListener}.
 */
public interface DataListView {
}
