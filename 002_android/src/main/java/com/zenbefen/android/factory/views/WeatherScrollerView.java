/*
 * Turns downward drags at the top of the scroll into a growing header. onTouchEvent tracks the
 * finger by raw Y and, while the view is scrolled to the top, opens mHeader by half of each move.
 * On release it either starts a refresh or collapses the header. mRefreshing is shared between the
 * touch handling and stopRefresh, which the owner calls when its reload ends; while it is set,
 * drags neither resize the header nor start another refresh. Scroll offsets go on to the
 * WeatherScrollListener, if one is set.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.listeners.WeatherScrollListener;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A vertical scroller with a pull-to-refresh header above dataView: pulled down from the top past
 * the header height and let go, it calls onRefresh and shows "refreshing" until stopRefresh.
 */
public class WeatherScrollerView extends ScrollView {

	/** Holds the page's content. */
	public LinearLayout dataView;
	private LinearLayout mHeader;
	private TextView mHeaderText, mTimeText;
	private IXListViewListener mListener;
	private WeatherScrollListener mScrollListener;
	private float mLastY = -1;
	private boolean mRefreshing;
	/**
	 * The release threshold in pixels, and also the height the header is held at while refreshing.
	 */
	private final int mReadyHeight = Util.toDip(60);

	public WeatherScrollerView(Context context) {
		super(context);
		// fills the city view that adds it
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFillViewport(true);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mTimeText = new TextView(context);
		mHeaderText.setTextColor(Color.WHITE);
		mTimeText.setTextColor(Color.WHITE);
		mHeader.addView(mHeaderText);
		mHeader.addView(mTimeText);
		// The header starts at height 0, so it stays hidden until pulled; getHeaderHeight reads
		// this LinearLayout.LayoutParams height directly.
		content.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		dataView = new LinearLayout(context);
		dataView.setOrientation(LinearLayout.VERTICAL);
		content.addView(dataView);
		addView(content);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setWeatherScrollListener(WeatherScrollListener listener) {
		mScrollListener = listener;
	}

	/** time: milliseconds since the epoch, as text. */
	public void setRefreshTime(String time) {
		// time must parse as a long, or Long.parseLong throws NumberFormatException. Only hours
		// and minutes are shown, in the default time zone.
		mTimeText.setText(getContext().getString(R.string.weather_refresh_time)
				+ new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(time))));
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0 so that an upward drag after a pull collapses the header without going to a
		// negative height.
		mHeader.getLayoutParams().height = Math.max(0, height);
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no gesture is in progress. A move that arrives without a down still gets a
		// starting point here, so its first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is pulled only when the view is scrolled to the top. Once it is open,
			// upward moves give a negative delta and shrink it: a 40 px move up lowers it by 20
			// px.
			if (!mRefreshing && getScrollY() == 0 && (deltaY > 0 || getHeaderHeight() > 0)) {
				// Half the finger's travel opens the header.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 2));
				mHeaderText.setText(getHeaderHeight() > mReadyHeight ? R.string.weather_refresh_release
						: R.string.weather_refresh_pull);
				// Consuming the move stops ScrollView from scrolling the content at the same time.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// With mReadyHeight at 60 dp, a release at 70 dp starts a refresh and snaps the header
			// to 60; a release at 50 dp collapses it to 0. Without a listener the header always
			// collapses.
			if (!mRefreshing && getHeaderHeight() > mReadyHeight && mListener != null) {
				mRefreshing = true;
				setHeaderHeight(mReadyHeight);
				mHeaderText.setText(R.string.weather_refreshing);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.onScroll(t);
		}
	}
}
