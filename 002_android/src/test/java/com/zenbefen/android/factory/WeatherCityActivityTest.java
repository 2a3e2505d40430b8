/*
 * Tests of the city-management list. Each test stores cities with WeatherProcessor, opens the
 * screen, and drives its ListView with synthetic touch sequences: a drag by the handle reorders
 * rows, and a horizontal swipe deletes one. rows reads names from the laid-out children after
 * idling, so it sees only rows currently on screen. The tests cover reordering, deleting, adding
 * through WeatherAddCityActivity's result, saving on leaving, and refusing to delete the current
 * or the last city.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.WeatherProcessor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherCityActivityTest {
	/**
	 * Kept so a test can drive pause after the activity finishes.
	 */
	private ActivityController<WeatherCityActivity> controller;
	private ListView list;

	private WeatherCityActivity open(String cities) {
		new WeatherProcessor().addAllCities(cities);
		Intent intent = Go2Util.getIntent(RuntimeEnvironment.getApplication(), Go2Util.join("weather", "WeatherCity", null), null);
		controller = Robolectric.buildActivity(WeatherCityActivity.class, intent).setup();
		list = controller.get().findViewById(R.id.listView2);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private List<String> rows() {
		// Idles first so pending adapter changes reach the children. A child's index is its
		// on-screen position.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) row(i).findViewById(R.id.city_name)).getText().toString());
		}
		return names;
	}

	private View row(int i) {
		return list.getChildAt(i);
	}

	/** Down at the first point, moves through the next ones, up at the last. */
	private void gesture(float... xy) {
		// Values come in x,y pairs. Event times grow by 40 ms per point because i steps by 2.
		// Since the first point is always DOWN, at least two points are needed to get an UP.
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, xy[i], xy[i + 1], 0));
		}
	}

	private void swipeAway(int i) {
		// Starts at the row's vertical middle and goes from x 20 to 70% of the list's width, with
		// the last point repeated so UP lands where the move ended.
		float y = row(i).getTop() + row(i).getHeight() / 2f;
		gesture(20, y, 60, y, list.getWidth() * 0.7f, y, list.getWidth() * 0.7f, y);
	}

	@Test
	public void managesCities() {
		WeatherCityActivity activity = open("北京,上海,广州");
		assertEquals(List.of("北京", "上海", "广州"), rows());
		View handle = row(0).findViewById(R.id.drag_handle);
		// Grabs the handle's centre in row 0 and drags to row 2's middle through the halfway
		// point, so the first row becomes the last.
		float x = handle.getLeft() + handle.getWidth() / 2f, from = row(0).getTop() + row(0).getHeight() / 2f;
		float to = row(2).getTop() + row(2).getHeight() / 2f;
		gesture(x, from, x, (from + to) / 2, x, to, x, to);
		assertEquals(List.of("上海", "广州", "北京"), rows());

		swipeAway(1);
		assertEquals(List.of("上海", "北京"), rows());

		// The add and finish controls are found by the tags 1 and -2 set on them.
		activity.getWindow().getDecorView().findViewWithTag(1).performClick();
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(WeatherAddCityActivity.class.getName(), add.getComponent().getClassName());
		// A returned city_name is appended to the end of the list and a success toast is shown.
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("city_name", "深圳"));
		assertEquals(List.of("上海", "北京", "深圳"), rows());
		assertEquals("添加城市成功", ShadowToast.getTextOfLatestToast());

		activity.getWindow().getDecorView().findViewWithTag(-2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// The stored list is read only after pause, and it must match the order left on screen.
		controller.pause();
		assertEquals(List.of("上海", "北京", "深圳"), new WeatherProcessor().getAllCities());
	}

	@Test
	public void keepsTheCurrentAndTheLastCity() {
		open("北京,上海");
		// With 北京 first, deleting row 0 is refused with a toast and nothing changes.
		swipeAway(0);
		assertEquals("北京是当前城市，不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("北京", "上海"), rows());

		open("上海,广州");
		swipeAway(0);
		assertEquals(List.of("广州"), rows());
		// With a single row left, the drag handle is hidden, and the next delete is refused.
		assertEquals(View.GONE, row(0).findViewById(R.id.drag_handle).getVisibility());
		swipeAway(0);
		assertEquals("至少要保留一个城市", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("广州"), rows());
	}
}
