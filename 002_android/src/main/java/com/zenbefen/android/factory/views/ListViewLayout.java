package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;

/**
 * A list with a refresh progress bar above it and a failure view in its place. Pulling the list
 * down from its top by more than PULL_DISTANCE asks the listener to refresh; with pull-load
 * enabled, reaching its last row asks it to load more. A tap on the failure view asks again.
 */
public class ListViewLayout extends LinearLayout implements DataListView {
	/**
	 * Raw pixels, not dp.
	 */
	private static final int PULL_DISTANCE = 150;

	private final ProgressBar header;
	private final ListView listView;
	private final TextView failureView;
	private DataLoadListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private float downY = -1;

	public ListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new ProgressBar(context);
		header.setVisibility(GONE);
		// Height 0 until showRefreshProgress sets it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		failureView = new TextView(context);
		failureView.setText(R.string.chat_load_failure);
		failureView.setGravity(Gravity.CENTER);
		failureView.setVisibility(GONE);
		addView(failureView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		failureView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// true asks for a refresh, the same as a pull.
					listener.onLoadMore(ListViewLayout.this, true);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// This fires on every scroll callback while the last row shows, so the listener
				// can get several calls and has to ignore them while loading. total > 0 keeps an
				// empty list from asking.
				if (pullLoadEnable && listener != null && total > 0 && first + visible == total) {
					listener.onLoadMore(ListViewLayout.this, false);
				}
			}
		});
	}

	public void setListLoadCall(DataLoadListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setSelection(int position) {
		listView.setSelection(position);
	}

	/** Shows the progress bar above the list, height pixels high. */
	public void showRefreshProgress(int height) {
		header.getLayoutParams().height = height;
		header.setVisibility(VISIBLE);
		// Changing the height field alone does not lay the bar out again.
		header.requestLayout();
	}

	public void stopRefresh() {
		header.setVisibility(GONE);
	}

	/** Shows the list (true) in place of the failure view, or hides it (false). */
	public void showData(boolean show) {
		listView.setVisibility(show ? VISIBLE : GONE);
		failureView.setVisibility(GONE);
	}

	public void showFailure() {
		listView.setVisibility(GONE);
		failureView.setVisibility(VISIBLE);
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first row must be fully in view.
		return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watched in dispatch so the pull is seen even though the list consumes the touches, and
		// the list still scrolls.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 means no pull is tracked. Only a press with the list shown and at its top starts
			// one.
			downY = pullRefreshEnable && listView.getVisibility() == VISIBLE && atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && listener != null) {
				listener.onLoadMore(this, true);
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
