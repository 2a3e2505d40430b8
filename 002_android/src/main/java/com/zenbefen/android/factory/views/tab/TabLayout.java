package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.bean.TabData;

import java.util.ArrayList;
import java.util.List;

/** The strip of tabs over a pager: a tab's view comes from the callback; a tap shows its page; the current one is selected. */
public class TabLayout extends LinearLayout {

	public interface InitTagCallback {
		View getView(int position, TabData bean);
	}

	private final List<View> mTagViews = new ArrayList<>();
	private InitTagCallback mCallback;
	private int mShowType;
	ViewPager mViewPager;

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** 1: the tabs share the width equally; otherwise each is as wide as its content. */
	public void setShowType(int showType) {
		mShowType = showType;
	}

	public void setInitTagCallback(InitTagCallback callback) {
		mCallback = callback;
	}

	public List<View> getTagViews() {
		return mTagViews;
	}

	/**
	 * Needs the callback and the pager set first. setShowType affects only tabs built here, so it
	 * must come before.
	 */
	public void setTags(List<TabData> tags) {
		removeAllViews();
		mTagViews.clear();
		for (int i = 0; i < tags.size(); i++) {
			final int position = i;
			View tag = mCallback.getView(i, tags.get(i));
			// Each tab captures its own position.
			tag.setOnClickListener(v -> mViewPager.setCurrentItem(position));
			addView(tag, mShowType == 1 ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			mTagViews.add(tag);
		}
		// After a rebuild, the pager's current page is marked again.
		select(mViewPager.getCurrentItem());
	}

	/**
	 * A position with no tab leaves every tab unselected.
	 */
	void select(int position) {
		for (int i = 0; i < mTagViews.size(); i++) {
			mTagViews.get(i).setSelected(i == position);
		}
	}
}
