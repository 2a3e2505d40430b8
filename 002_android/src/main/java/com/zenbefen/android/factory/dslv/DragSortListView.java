package com.zenbefen.android.factory.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be moved and removed. While a row is dragged, a floating copy of it
 * (made by the FloatViewManager) follows the finger and the row itself is not drawn; dropping it
 * calls DropListener.drop(from, to). A row swiped away is hidden until the adapter's data changes,
 * and RemoveListener.remove(which) is called. The touches are read by a DragSortController.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	/** Makes the floating copy of a row when its drag starts, and takes it back at the drop. */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private FloatViewManager mFloatViewManager;
	private boolean mDragEnabled = true;
	private View mFloatView;
	/**
	 * The dragged position; that row is not drawn while this is set.
	 */
	private int mFrom = INVALID_POSITION;
	private int mTo;
	/**
	 * The position swiped away; that row is not drawn until the next layout.
	 */
	private int mHidden = INVALID_POSITION;
	private int mFloatTop;
	/**
	 * Distance from the row's top to the grab point, so the copy does not jump under the finger.
	 */
	private int mGrabOffset;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	/** Lifts the row at position, grabbed at y (list coordinates). Returns whether a drag began. */
	public boolean startDrag(int position, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		// One drag at a time: while a copy is up, a new drag is refused.
		if (!mDragEnabled || mFloatViewManager == null || mFloatView != null || row == null) {
			return false;
		}
		mFloatView = mFloatViewManager.onCreateFloatView(position);
		// Sized exactly like the row, because the copy is never added as a child and is only
		// drawn.
		mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
		mFrom = mTo = position;
		mGrabOffset = y - row.getTop();
		moveDrag(y);
		return true;
	}

	/** Moves the floating row with the finger; the row whose top is above its middle is the target. */
	public void moveDrag(int y) {
		if (mFloatView == null) {
			return;
		}
		int h = mFloatView.getHeight();
		// Kept inside the list: e.g. a finger at 20 with grab offset 30 gives top 0, not -10.
		mFloatTop = Math.max(0, Math.min(y - mGrabOffset, getHeight() - h));
		if (mFloatTop == 0 || mFloatTop == getHeight() - h) {
			// at an edge: scroll on, so rows out of sight can be reached
			scrollListBy(mFloatTop == 0 ? -h / 4 : h / 4);
		}
		int middle = mFloatTop + h / 2;
		mTo = getFirstVisiblePosition();
		// Children run top to bottom, so the last one starting at or above the middle is the
		// target.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTop() <= middle) {
				mTo = getFirstVisiblePosition() + i;
			}
		}
		invalidate();
	}

	/** Drops the floating row on the current target. */
	public void stopDrag() {
		if (mFloatView == null) {
			return;
		}
		mFloatViewManager.onDestroyFloatView(mFloatView);
		mFloatView = null;
		// Cleared before the listener runs, so the row is drawn again and a new drag can start.
		int from = mFrom;
		mFrom = INVALID_POSITION;
		invalidate();
		if (mDropListener != null) {
			mDropListener.drop(from, mTo);
		}
	}

	/** Hides the row swiped away and tells the RemoveListener. */
	public void removeItem(int which) {
		// Only one row is hidden at a time; a second swipe before a layout shows the first one
		// again.
		mHidden = which;
		invalidate();
		if (mRemoveListener != null) {
			mRemoveListener.remove(which);
		}
	}

	@Override
	protected void layoutChildren() {
		// new data: the row hidden by a swipe is shown again
		mHidden = INVALID_POSITION;
		super.layoutChildren();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		int position = getFirstVisiblePosition() + indexOfChild(child);
		// Positions, not views, are compared, since row views are reused.
		if (position == mFrom || position == mHidden) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The copy is drawn after the children, so it lies above them.
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(0, mFloatTop);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
