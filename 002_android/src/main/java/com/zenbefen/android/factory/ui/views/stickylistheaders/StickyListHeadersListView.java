/*
 * Shows a grouped list with the current group's header pinned on top. The frame holds an inner
 * ListView filling it and, above it, the pinned header view. setAdapter wraps the
 * StickyListHeadersAdapter in a BaseAdapter whose rows are vertical LinearLayouts: the group's
 * header view sits above the item view on each group's first row. Every scroll report runs
 * updateStickyHeader with the first visible position. That method rebuilds the pinned header when
 * the header id changes. It also slides the header up as the next group's first row reaches it. A
 * null mHeaderId, set again when the data changes, forces the header to be rebuilt.
 */
package com.zenbefen.android.factory.ui.views.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped under headers: each group's first row carries its header, and the
 * header of the group at the top of the list stays pinned there until the next group pushes it up.
 */
public class StickyListHeadersListView extends FrameLayout {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	/**
	 * Holds every row; the pinned header is a sibling child of this frame, added after it and so
	 * drawn over it.
	 */
	private final ListView mList;
	private StickyListHeadersAdapter mAdapter;
	private View mHeader;
	/**
	 * Boxed so that null can mean no pinned header has been chosen yet.
	 */
	private Long mHeaderId;
	/**
	 * Position the pinned header was built for, handed to the click listener; the offset is the
	 * last translation applied, 0 or negative.
	 */
	private int mHeaderPosition, mHeaderOffset;
	private boolean mSticky = true, mDrawUnder = true;
	private OnHeaderClickListener mHeaderClickListener;
	private OnStickyHeaderChangedListener mChangedListener;
	private OnStickyHeaderOffsetChangedListener mOffsetListener;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new ListView(context);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Every scroll report recomputes which header is pinned and how far it is pushed
				// up.
				updateStickyHeader(first);
			}
		});
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mAdapter = adapter;
		// Counts, items and ids pass straight through, so list positions equal adapter positions;
		// only getView differs.
		final BaseAdapter rows = new BaseAdapter() {
			@Override
			public int getCount() {
				return mAdapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return mAdapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return mAdapter.getItemId(position);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// a row is the group's header (first row of a group only) above the adapter's own view
				LinearLayout row = convertView != null ? (LinearLayout) convertView : new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
				// A recycled row holds a header only when it has two children; both old children
				// go back to the adapter as convertViews.
				View oldHeader = row.getChildCount() == 2 ? row.getChildAt(0) : null;
				View oldItem = row.getChildCount() > 0 ? row.getChildAt(row.getChildCount() - 1) : null;
				// Children must be detached before being added again, and the same row may switch
				// between the forms with and without a header.
				row.removeAllViews();
				if (isGroupStart(position)) {
					View header = mAdapter.getHeaderView(position, oldHeader, row);
					// A header inside the list reports its row's position and currentlySticky
					// false.
					header.setOnClickListener(v -> {
						if (mHeaderClickListener != null) {
							mHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, position, mAdapter.getHeaderId(position), false);
						}
					});
					row.addView(header);
				}
				row.addView(mAdapter.getView(position, oldItem, row));
				return row;
			}
		};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Forces the next update to fetch a fresh pinned header for the changed data.
				mHeaderId = null;
				rows.notifyDataSetChanged();
			}
		});
		mList.setAdapter(rows);
	}

	private boolean isGroupStart(int position) {
		// Header ids [5, 5, 7] make positions 0 and 2 group starts.
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	private void updateStickyHeader(int first) {
		// Hides the header when there is no adapter, the list is empty (first 0, count 0) or
		// stickiness is off.
		if (mAdapter == null || first >= mAdapter.getCount() || !mSticky) {
			if (mHeader != null) {
				mHeader.setVisibility(GONE);
			}
			return;
		}
		long id = mAdapter.getHeaderId(first);
		// The Long is unboxed here, so ids compare by value.
		if (mHeaderId == null || mHeaderId != id) {
			View header = mAdapter.getHeaderView(first, mHeader, this);
			if (header != mHeader) {
				removeView(mHeader);
				mHeader = header;
				addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				header.setOnClickListener(v -> {
					if (mHeaderClickListener != null) {
						// Reads the fields at click time, so the click reports the group pinned at
						// that moment.
						mHeaderClickListener.onHeaderClick(this, v, mHeaderPosition, mHeaderId, true);
					}
				});
			}
			mHeaderId = id;
			mHeaderPosition = first;
			if (mChangedListener != null) {
				mChangedListener.onStickyHeaderChanged(this, mHeader, first, id);
			}
		}
		mHeader.setVisibility(VISIBLE);
		// the first row of the next group pushes the pinned header up
		int offset = 0;
		// Child i is adapter position first + i; only the nearest following group start matters.
		for (int i = 1; i < mList.getChildCount() && first + i < mAdapter.getCount(); i++) {
			if (isGroupStart(first + i)) {
				// Header height 40, next group's row top at 25: offset -15, and the header slides
				// up 15px; top at 60 gives min(0, 20) = 0.
				offset = Math.min(0, mList.getChildAt(i).getTop() - mHeader.getHeight());
				break;
			}
		}
		// Listeners hear only real changes of the offset.
		if (offset != mHeaderOffset) {
			mHeaderOffset = offset;
			mHeader.setTranslationY(offset);
			if (mOffsetListener != null) {
				mOffsetListener.onStickyHeaderOffsetChanged(this, mHeader, offset);
			}
		}
		// With drawUnder false, the list is padded by the header's height so its first row starts
		// below the header.
		mList.setPadding(0, mDrawUnder ? 0 : mHeader.getHeight(), 0, 0);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mHeaderClickListener = listener;
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
		mChangedListener = listener;
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
		mOffsetListener = listener;
	}

	/** False keeps the list's first row below the pinned header instead of under it. */
	public void setDrawingListUnderStickyHeader(boolean drawUnder) {
		// Only stored; it takes effect on the next update.
		mDrawUnder = drawUnder;
	}

	public void setAreHeadersSticky(boolean sticky) {
		mSticky = sticky;
		// Runs at once, so turning stickiness off hides the header without waiting for a scroll.
		updateStickyHeader(mList.getFirstVisiblePosition());
	}

	/**
	 * These pass straight to the inner list; item click positions are adapter positions.
	 */
	public void setFastScrollEnabled(boolean enabled) {
		mList.setFastScrollEnabled(enabled);
	}

	public void setFastScrollAlwaysVisible(boolean alwaysVisible) {
		mList.setFastScrollAlwaysVisible(alwaysVisible);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void setSelection(int position) {
		mList.setSelection(position);
	}
}
