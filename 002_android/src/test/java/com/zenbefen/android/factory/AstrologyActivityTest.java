/*
 * Robolectric tests of the sign picker. open builds the activity through setup and drains the main
 * looper; marked reads which grid cells show their active image by matching each drawable's
 * resource id. One test checks the grid of 12 signs, that today's sign starts marked, that a pick
 * finishes with its index and name as the result, and that the pick is marked on the next open.
 * The other checks that a touch inside the grid keeps the screen and one below it closes it.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.util.AstrologyUtil;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AstrologyActivityTest {

	private static AstrologyActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AstrologyActivity.class);
		AstrologyActivity activity = Robolectric.buildActivity(AstrologyActivity.class, intent).setup().get();
		// Runs posted work so the grid's adapter and layout are in place before the tests read
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The positions whose cell shows its sign's active image. */
	private static String marked(GridView grid) {
		StringBuilder marked = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageView img = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_img);
			// Active drawables are looked up by name: position i maps to number i + 1, so cell 0
			// uses weather_astrology_custom_1_active_2x.
			int active = grid.getResources().getIdentifier("weather_astrology_custom_" + (i + 1) + "_active_2x",
					"drawable", grid.getContext().getPackageName());
			if (shadowOf(img.getDrawable()).getCreatedFromResId() == active) {
				marked.append(i).append(' ');
			}
		}
		return marked.toString().trim();
	}

	@Test
	public void picksASignSavesItAndMarksItNextTime() {
		AstrologyActivity activity = open();
		GridView grid = activity.findViewById(R.id.grid);
		assertEquals(12, grid.getAdapter().getCount());
		View leo = grid.getAdapter().getView(6, null, grid);
		assertEquals("狮子座", ((TextView) leo.findViewById(R.id.item_name)).getText().toString());
		// The expected default mark is the sign for the run's date, so the check does not depend
		// on the day the test runs.
		int today = AstrologyUtil.getConstellation(new Date());
		assertEquals(String.valueOf(today), marked(grid));

		// Adding 5 modulo 12 picks a sign other than today's: with today at 9, pick is 2.
		int pick = (today + 5) % 12;
		grid.performItemClick(grid.getAdapter().getView(pick, null, grid), pick, pick);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(pick, result.getIntExtra("index", -1));
		TextView name = grid.getAdapter().getView(pick, null, grid).findViewById(R.id.item_name);
		assertEquals(name.getText().toString(), result.getStringExtra("value"));

		// A fresh activity must mark the saved pick instead of today's sign, which shows the
		// choice was stored.
		assertEquals(String.valueOf(pick), marked((GridView) open().findViewById(R.id.grid)));
	}

	private static void touch(Activity activity, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot, 50 ms apart, make a tap with no movement.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
	}

	@Test
	public void aTouchOnTheGridKeepsTheScreenAndATouchOutsideClosesIt() {
		AstrologyActivity activity = open();
		GridView grid = activity.findViewById(R.id.grid);
		assertTrue(grid.getHeight() > 0);
		touch(activity, grid.getTop() + grid.getHeight() / 2f);
		assertFalse(activity.isFinishing());
		// This touch lands 40 px below the grid's bottom, outside the grid, and must finish the
		// activity.
		touch(activity, grid.getBottom() + 40);
		assertTrue(activity.isFinishing());
	}
}
