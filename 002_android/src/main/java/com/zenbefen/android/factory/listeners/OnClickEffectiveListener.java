package com.zenbefen.android.factory.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes on a click only when the previous one it passed on is at least a second ago, so a
 * double tap acts once.
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {
	private static final long MIN_INTERVAL = 1000;
	/**
	 * Starts a full interval back, so the first click always passes.
	 */
	private long lastClick = -MIN_INTERVAL;

	@Override
	public void onClick(View v) {
		// elapsedRealtime does not jump when the wall clock is changed.
		long now = SystemClock.elapsedRealtime();
		if (now - lastClick >= MIN_INTERVAL) {
			lastClick = now;
			onClickEffective(v);
		}
	}

	public abstract void onClickEffective(View v);
}
