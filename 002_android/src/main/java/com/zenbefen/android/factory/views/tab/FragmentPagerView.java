/*
 * Inflates layoutRes into itself, finds the TabLayout and ViewPager in it, and wires them
 * together. The tab strip gets the pager, so tab taps switch pages. A page change selects the
 * matching tab and then tells the page-select listener. The strip's height comes from module_data,
 * and setViews with a FragmentManager supplies the pages.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

import java.util.List;
import java.util.Map;

/**
 * Fragments in a pager under a strip of tabs. The layout holds a TabLayout (id tag_layout) and a
 * ViewPager (id view_pager); the strip is "attrs/columnHeight" dp high (default 35).
 */
public class FragmentPagerView extends FrameLayout {
	private final TabLayout mTagLayout;
	private final ViewPager mViewPager;
	private boolean mEnablePager = true;
	private OnPageSelectListener mPageSelectListener;

	public FragmentPagerView(Context context, int layoutRes, Map<String, String> module_data, OnPageSelectListener pageSelectListener) {
		super(context);
		LayoutInflater.from(context).inflate(layoutRes, this);
		mTagLayout = (TabLayout) findViewById(R.id.tag_layout);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// The configured value is in dp and converted with Util.toDip. It is set on the params
		// before the first layout pass.
		mTagLayout.getLayoutParams().height = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/columnHeight", 35));
		// Package-private field. TabLayout uses it for tab clicks and in setTags, which reads the
		// current page from it.
		mTagLayout.mViewPager = mViewPager;
		mPageSelectListener = pageSelectListener;
		// a pager that is not enabled changes pages only through its tabs
		mViewPager.setOnTouchListener((v, event) -> !mEnablePager);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The tab highlight follows the page whether the change came from a swipe, a tab
				// tap or code.
				mTagLayout.select(position);
				if (mPageSelectListener != null) {
					mPageSelectListener.onPageSelect(position);
				}
			}
		});
	}

	public void setEnablePager(boolean enablePager) {
		mEnablePager = enablePager;
	}

	public TabLayout getTagLayout() {
		return mTagLayout;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setPageSelectListener(OnPageSelectListener listener) {
		mPageSelectListener = listener;
	}

	public void setViews(final List<Fragment> views, FragmentManager fm) {
		mViewPager.setAdapter(new FragmentPagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				// Pages come from the list captured here. FragmentPagerAdapter keeps the fragments
				// it has added, so getItem is called only the first time a position is shown.
				return views.get(position);
			}

			@Override
			public int getCount() {
				return views.size();
			}
		});
	}
}
