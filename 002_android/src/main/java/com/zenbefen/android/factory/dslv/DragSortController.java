/*
 * Turns the touch events of one DragSortListView into calls on it: startDrag, moveDrag and
 * stopDrag for sorting, and removeItem for a swipe. ACTION_DOWN records the row under the finger,
 * the down point and a fresh VelocityTracker. Later events of that gesture rely on these and are
 * ignored when the press hit no row. A gesture becomes a drag or a swipe but never both, and both
 * flags are cleared on UP or CANCEL. As FloatViewManager, it draws the row into a bitmap shown by
 * an ImageView and recycles that bitmap when the view is given back.
 */
package com.zenbefen.android.factory.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Reads the touches on a DragSortListView: pressing a row's drag handle lifts the row and drags
 * it (sorting), swiping a row sideways (elsewhere than on its handle) removes it. Its floating
 * copy of a row is a picture of the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
	/** Drag init mode: the drag starts as soon as the handle is pressed (else once it moves). */
	public static final int ON_DOWN = 0;
	/** Remove mode: a row is removed by swiping or flinging it sideways. */
	public static final int FLING_REMOVE = 1;

	private final DragSortListView mList;
	/**
	 * Movement in pixels below this counts as no movement at all.
	 */
	private final int mSlop;
	/**
	 * Four times the system's minimum fling speed, in pixels per second. For example, a minimum of
	 * 50 gives 200.
	 */
	private final int mMinFling;
	private int mHandleId;
	private boolean mRemoveEnabled;
	private boolean mSortEnabled = true;
	private int mDragInitMode = ON_DOWN;
	private int mRemoveMode = FLING_REMOVE;
	private int mPos = AdapterView.INVALID_POSITION;
	private int mDownX, mDownY;
	private boolean mOnHandle, mDragging, mSwiping;
	private VelocityTracker mVelocity;
	private Bitmap mFloatBitmap;

	public DragSortController(DragSortListView list) {
		mList = list;
		ViewConfiguration vc = ViewConfiguration.get(list.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setDragHandleId(int id) {
		mHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mPos = mList.pointToPosition(x, y);
			mDownX = x;
			mDownY = y;
			mDragging = mSwiping = false;
			// The press counts as on the handle only when sorting is on, a row was hit and the
			// point lies inside that row's visible handle.
			mOnHandle = mSortEnabled && mPos != AdapterView.INVALID_POSITION && onHandle(x, y);
			if (mVelocity != null) {
				mVelocity.recycle();
			}
			mVelocity = VelocityTracker.obtain();
			mVelocity.addMovement(ev);
			// In ON_DOWN mode the drag starts at once, and returning true keeps the event from the
			// list. Otherwise false lets the list handle the press.
			mDragging = mOnHandle && mDragInitMode == ON_DOWN && mList.startDrag(mPos, y);
			return mDragging;
		}
		// A gesture that began outside every row, or whose tracker was already released, is passed
		// to the list untouched.
		if (mPos == AdapterView.INVALID_POSITION || mVelocity == null) {
			return false;
		}
		mVelocity.addMovement(ev);
		int dx = x - mDownX, dy = y - mDownY;
		// Can be null when the pressed row has scrolled out of the visible children.
		View row = mList.getChildAt(mPos - mList.getFirstVisiblePosition());
		if (action == MotionEvent.ACTION_MOVE) {
			// In the other init modes, a handle press becomes a drag after vertical movement past
			// the slop. It starts at the down y, so the grab offset matches the press point.
			if (!mDragging && !mSwiping && mOnHandle && Math.abs(dy) > mSlop) {
				mOnHandle = false;
				mDragging = mList.startDrag(mPos, mDownY);
				if (mDragging) {
					cancelListTouch(ev);
				}
			} else if (!mDragging && !mSwiping && !mOnHandle && mRemoveEnabled && mRemoveMode == FLING_REMOVE
					&& Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(dy) && row != null) {
				// A swipe needs removal on, a press off the handle, and a horizontal movement past
				// the slop that is larger than the vertical one. For example, dx 30 and dy 10 with
				// a slop of 16 qualifies.
				mSwiping = true;
				cancelListTouch(ev);
			}
			if (mDragging) {
				mList.moveDrag(y);
			} else if (mSwiping && row != null) {
				row.setTranslationX(dx);
				// The row fades with distance: dx of half the row width gives alpha 0.5, and a
				// full width or more gives 0.
				row.setAlpha(1 - Math.min(1f, Math.abs(dx) / (float) row.getWidth()));
			}
			return mDragging || mSwiping;
		}
		// Other actions, such as a second pointer, only report whether this gesture is claimed.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return mDragging || mSwiping;
		}
		boolean handled = mDragging || mSwiping;
		// Units of 1000 make the velocity pixels per second.
		mVelocity.computeCurrentVelocity(1000);
		float vx = mVelocity.getXVelocity();
		// The tracker is freed here, so stray events before the next DOWN hit the null check
		// above.
		mVelocity.recycle();
		mVelocity = null;
		if (mDragging) {
			mList.stopDrag();
		} else if (mSwiping && row != null) {
			// The row view is put back in place whether or not it is removed; the list hides a
			// removed row by its position.
			row.setTranslationX(0);
			row.setAlpha(1);
			// For example, with a width of 900, dx 301 removes the row. dx 100 with vx 800 and
			// mMinFling 200 also removes it, but vx -800 does not, because the product vx*dx is
			// then negative.
			boolean away = Math.abs(dx) > row.getWidth() / 3 || (Math.abs(vx) > mMinFling && vx * dx > 0);
			// A CANCEL never removes a row, however far it was swiped.
			if (action == MotionEvent.ACTION_UP && away) {
				mList.removeItem(mPos);
			}
		}
		mDragging = mSwiping = false;
		return handled;
	}

	private boolean onHandle(int x, int y) {
		View row = mList.getChildAt(mPos - mList.getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(mHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The handle's bounds are mapped into the list's coordinates, the same ones passed to
		// pointToPosition.
		Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		mList.offsetDescendantRectToMyCoords(handle, r);
		return r.contains(x, y);
	}

	/** The list stops what it began with this touch (press, scroll), since the row now follows it. */
	private void cancelListTouch(MotionEvent ev) {
		// A copy of the current event with its action changed to CANCEL.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		mList.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
		// The bitmap has the row's current size and shows what the row draws at this moment.
		mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mFloatBitmap));
		ImageView floatView = new ImageView(mList.getContext());
		// A translucent dark background sits behind the row picture.
		floatView.setBackgroundColor(0x40000000);
		floatView.setImageBitmap(mFloatBitmap);
		return floatView;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		((ImageView) floatView).setImageDrawable(null);
		// The bitmap is recycled only after the ImageView has let go of it, so nothing draws it
		// afterwards.
		mFloatBitmap.recycle();
		mFloatBitmap = null;
	}
}
