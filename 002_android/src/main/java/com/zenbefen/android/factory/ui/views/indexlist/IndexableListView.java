package com.zenbefen.android.factory.ui.views.indexlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar down its right edge listing the sections of its adapter (a
 * SectionIndexer). Touching or sliding along the bar jumps to the first row of the section
 * under the finger, whose name is shown large in the middle meanwhile.
 */
public class IndexableListView extends ListView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarWidth;
	/** The section touched on the bar, -1 while the bar is not touched. */
	private int mSection = -1;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 24 dp in pixels: e.g. 72 px at density 3.
		mBarWidth = 24 * getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	private Object[] sections() {
		ListAdapter adapter = getAdapter();
		Object[] sections = adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
		// An adapter that is no SectionIndexer, or null sections, gives no bar.
		return sections == null ? new Object[0] : sections;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = sections();
		if (sections.length == 0) {
			return;
		}
		float step = (float) getHeight() / sections.length;
		mPaint.setColor(Color.GRAY);
		// Letters fit both their slot and the bar: e.g. 20 sections on a 400 px list give 20 px
		// slots and 16 px text.
		mPaint.setTextSize(Math.min(step, mBarWidth) * 0.8f);
		for (int i = 0; i < sections.length; i++) {
			// Baseline at 80% of each slot, so the letter sits inside it.
			canvas.drawText(String.valueOf(sections[i]), getWidth() - mBarWidth / 2, step * (i + 0.8f), mPaint);
		}
		if (mSection >= 0) {
			float r = 2 * mBarWidth, cx = getWidth() / 2f, cy = getHeight() / 2f;
			mPaint.setColor(0xa0000000);
			canvas.drawRect(cx - r, cy - r, cx + r, cy + r, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(r);
			canvas.drawText(String.valueOf(sections[mSection]), cx, cy + r / 3, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		Object[] sections = sections();
		// Only a press on the bar is taken; every other press goes to the list.
		if (action == MotionEvent.ACTION_DOWN && (sections.length == 0 || ev.getX() < getWidth() - mBarWidth)) {
			return super.onTouchEvent(ev);
		}
		// Later events of a touch that did not begin on the bar stay with the list.
		if (action != MotionEvent.ACTION_DOWN && mSection < 0) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mSection = -1;
		} else {
			// The slot under the finger, clamped past either end: e.g. y 250 of 400 with 20
			// sections gives 12.
			mSection = Math.max(0, Math.min(sections.length - 1, (int) (ev.getY() * sections.length / getHeight())));
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(mSection));
		}
		invalidate();
		return true;
	}
}
