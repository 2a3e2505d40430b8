/*
 * Tests of the add-city screen. open builds it with Go2Util's intent, waits for the city list from
 * the local server, and keeps its ListView in list for positionOf and the assertions. The tests
 * cover jumping by the index bar, picking a city, filtering the search box, refusing a stored
 * city, and reloading after a failed load.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.WeatherProcessor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherAddCityActivityTest {
	/**
	 * Set by open, so every test must call open before using it or positionOf.
	 */
	private ListView list;

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	private WeatherAddCityActivity open() throws Exception {
		WeatherAddCityActivity activity = Robolectric.buildActivity(WeatherAddCityActivity.class, Go2Util.getIntent(
				RuntimeEnvironment.getApplication(), Go2Util.join("weather", "WeatherAddCity", null), null)).setup().get();
		AppHost.settle();
		list = activity.findViewById(R.id.listView);
		return activity;
	}

	/**
	 * Linear search with no bound of its own, so the city must be in the list.
	 */
	private int positionOf(String city) {
		int i = 0;
		while (!city.equals(list.getItemAtPosition(i))) {
			i++;
		}
		return i;
	}

	@Test
	public void addsACity() throws Exception {
		WeatherAddCityActivity activity = open();
		assertEquals(60, list.getCount());
		// the index bar: S jumps to the first city of S
		float y = (19 + 0.5f) * list.getHeight() / 27;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, list.getWidth() - 4, y, 0));
		}
		// Lets the posted scroll run before the first visible position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(positionOf("上海"), list.getFirstVisiblePosition());

		list.performItemClick(null, positionOf("上海"), 0);
		// Picking a city finishes with RESULT_OK, returns the name in city_name and stores it
		// through WeatherProcessor.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("上海", shadowOf(activity).getResultIntent().getStringExtra("city_name"));
		assertTrue(new WeatherProcessor().getAllCities().contains("上海"));
	}

	@Test
	public void filtersAndRefusesACityAlreadyThere() throws Exception {
		WeatherAddCityActivity activity = open();
		AutoCompleteTextView input = activity.findViewById(R.id.autoCompleteTextView);
		input.setText("sh");
		ListAdapter found = input.getAdapter();
		// Filtering completes off the main thread. The loop sleeps and idles the main looper until
		// exactly one match appears or 5 s pass.
		for (long end = SystemClock.uptimeMillis() + 5000; found.getCount() != 1 && SystemClock.uptimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, found.getCount());
		// The row is rendered through the adapter to read the matched name as displayed.
		assertEquals("上海", ((TextView) found.getView(0, null, list).findViewById(R.id.city_name)).getText().toString());

		// 北京 is already in the stored list here, so the pick is refused with a toast and the
		// screen stays open.
		list.performItemClick(null, positionOf("北京"), 0);
		assertEquals("该城市已在列表中", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void reloadsAfterAFailedLoad() throws Exception {
		String base = ConfigureUtils.api_base;
		// The base is broken only while open runs, so the first load fails. It is restored before
		// the retry, which then succeeds.
		ConfigureUtils.api_base = base + "missing/";
		WeatherAddCityActivity activity;
		try {
			activity = open();
		} finally {
			ConfigureUtils.api_base = base;
		}
		View failure = activity.findViewById(R.id.loading_failure_layout);
		assertEquals(View.VISIBLE, failure.getVisibility());
		assertEquals(0, list.getCount());
		failure.performClick();
		AppHost.settle();
		assertEquals(60, list.getCount());
		assertEquals(View.GONE, failure.getVisibility());
	}
}
