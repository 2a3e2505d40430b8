/*
 * Builds a vertical stack of a 48 dp RelativeLayout bar over a 1 px divider. The title is centred
 * in the bar, menu items collect in a right-aligned row, and the back item, added by the first
 * setBackView, sits at the bar's top left. Every item shares the one click listener passed in,
 * which tells items apart by their Integer tag.
 */
package com.zenbefen.android.factory.views.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The screens' own action bar: a back item on the left, the title in the middle, menu items on
 * the right and a divider below. Each item carries its menu id as its tag (-2 for back) and is
 * clicked through the owner's listener.
 */
public class ActionBar extends LinearLayout {

	private final View.OnClickListener listener;
	private final RelativeLayout bar;
	private final TextView title;
	private final LinearLayout menus;
	private final View divider;
	private ImageView back;

	public ActionBar(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#2f7fd0"));
		bar = new RelativeLayout(context);
		addView(bar, LayoutParams.MATCH_PARENT, dp(48));
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setSingleLine(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(title, lp);
		menus = new LinearLayout(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(menus, lp);
		divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#1b5fa3"));
		addView(divider, LayoutParams.MATCH_PARENT, 1);
	}

	private int dp(int v) {
		// Converts dp to pixels, rounded to the nearest: at density 2.0, dp(48) gives 96.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	private ImageView item(int id, int drawableRes) {
		ImageView v = new ImageView(getContext());
		v.setImageResource(drawableRes);
		v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		v.setPadding(dp(10), dp(10), dp(10), dp(10));
		// The int is autoboxed to an Integer tag, which the owner's listener reads to tell which
		// item was clicked.
		v.setTag(id);
		v.setOnClickListener(listener);
		return v;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	public void setBackView(int drawableRes) {
		// Only one back item is ever added; later calls just swap its image.
		if (back == null) {
			back = item(-2, drawableRes);
			// It has no position rule, so it lands at the bar's top left, and at 48 dp high it
			// fills the bar's height.
			bar.addView(back, new RelativeLayout.LayoutParams(dp(48), dp(48)));
		} else {
			back.setImageResource(drawableRes);
		}
	}

	public void addMenu(int id, int drawableRes) {
		// Items are appended left to right, in call order, inside the right-aligned row.
		menus.addView(item(id, drawableRes), dp(48), dp(48));
	}

	public void hideDivider() {
		divider.setVisibility(GONE);
	}
}
