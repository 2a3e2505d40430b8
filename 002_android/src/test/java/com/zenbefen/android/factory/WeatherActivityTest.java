/*
 * Tests of the weather screen. Each test stores a city list through WeatherProcessor and opens the
 * screen, using Go2Util's intent in all but one. Answers come from the local server started by
 * AppHost. Helpers read the city page shown by the ViewFlipper, send horizontal swipes to the
 * activity and a pull-down to the page's scroller, then settle the looper and AppHost. The tests
 * cover per-city data and refresh, opening without extras, the horoscope with its sign picker and
 * day tabs, cache-first loading with failures and swipe limits, and the stored city list.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.util.AstrologyUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.WeatherCityView;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.db.FinalDb;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	@BeforeClass
	public static void serve() throws Exception {
		AppHost.startServer();
	}

	/**
	 * Cities are stored before the build because the activity reads them when it is created. The
	 * settle afterwards lets the first requests be answered.
	 */
	private static WeatherActivity open(String cities) throws Exception {
		new WeatherProcessor().addAllCities(cities);
		Intent intent = Go2Util.getIntent(RuntimeEnvironment.getApplication(), Go2Util.join("weather", "Weather", null), null);
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
		AppHost.settle();
		return activity;
	}

	private static WeatherCityView shown(Activity activity) {
		// The flipper holds one WeatherCityView per city, and the current child is the city whose
		// title is shown.
		return (WeatherCityView) ((ViewFlipper) activity.findViewById(R.id.weather_flipper)).getCurrentView();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.weather_city_title)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches only the shown city's page, so the same ids on other cities' pages are never
		// matched.
		return ((TextView) shown(activity).findViewById(id)).getText().toString();
	}

	private static void swipe(Activity activity, int x1, int y1, int x2, int y2) throws Exception {
		// Only DOWN and UP are sent, 10 ms apart. The activity judges the swipe from these two
		// points; for example, 400,300 to 100,310 is 300 px to the left and 10 px down.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y2, 0));
		AppHost.settle();
	}

	private static void pull(Activity activity) throws Exception {
		View scroller = shown(activity).mWeatherScrollerView;
		// Drags from y 100 to 500 at x 200, a 400 px pull with two intermediate moves, then
		// releases.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 130 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_UP, 500 } }) {
			scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 200, e[1], 0));
		}
		// Advances the clock 600 ms so time-based steps of the pull can run before the refresh
		// request is settled.
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		AppHost.settle();
	}

	@Test
	public void weatherPageShowsEachCityRefreshesOnPullAndLeavesOnBack() throws Exception {
		File bg = new File(Variable.FILE_PATH, "weather.png");
		// The background file is deleted first, so the length check below proves the screen
		// fetched and wrote it again.
		bg.delete();
		WeatherActivity activity = open("北京, 上海");
		assertEquals("北京", title(activity));
		assertEquals("-3~8℃", text(activity, R.id.temperature_range));
		// The data view must span the full screen width.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
				shown(activity).mWeatherScrollerView.dataView.getWidth());
		assertEquals(7, ((ViewGroup) shown(activity).findViewById(R.id.weather_horizontal_item_layout)).getChildCount());
		assertEquals("穿衣", text(activity, R.id.weather_index_1_name));
		assertEquals("86", text(activity, R.id.air_quality_index));
		assertEquals("68", text(activity, R.id.pm2_5_txt));
		assertTrue(bg.length() > 0);

		// Clears earlier toasts, so the latest toast can only come from the pull.
		ShadowToast.reset();
		pull(activity);
		assertEquals("天气已更新", ShadowToast.getTextOfLatestToast());

		// A leftward swipe moves to the next city in the stored order.
		swipe(activity, 400, 300, 100, 310);
		assertEquals("上海", title(activity));
		assertEquals("9~15℃", text(activity, R.id.temperature_range));
		assertEquals(View.GONE, shown(activity).findViewById(R.id.weather_index_6_layout).getVisibility());
		shown(activity).findViewById(R.id.weather_index_4_layout).performClick();
		// The index dialog's message is two lines joined by a newline.
		assertEquals("不宜\n未来有雨，不宜洗车。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The back key goes through onKeyDown and must finish the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensWithoutExtrasUnderTheWeatherModulesSign() throws Exception {
		new WeatherProcessor().addAllCities("北京");
		// Uses a plain intent with none of Go2Util's extras; the page must still load its data.
		Activity activity = Robolectric.buildActivity(WeatherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)).setup().get();
		AppHost.settle();
		assertEquals("-3~8℃", text(activity, R.id.temperature_range));
	}

	@Test
	public void horoscopeOfTodaysSignThenOfTheSignPickedForEachCityAndDay() throws Exception {
		WeatherActivity activity = open("北京, 广州");
		// getConstellation returns a zero-based sign. The drawable name uses the sign plus one, so
		// sign 0 maps to weather_astrology_custom_1_2x, which is looked up by reflection on
		// R.drawable.
		int today = AstrologyUtil.getConstellation(new Date());
		ImageView sign = shown(activity).getAstrology_img();
		assertEquals(R.drawable.class.getField("weather_astrology_custom_" + (today + 1) + "_2x").getInt(null),
				shadowOf(sign.getDrawable()).getCreatedFromResId());

		shown(activity).getAstrology_setting().performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picker is built from the very intent the weather screen started, then grid position
		// 2 is tapped. Its result intent is handed back as RESULT_OK.
		Activity astrology = Robolectric.buildActivity(AstrologyActivity.class, pick).setup().get();
		GridView grid = (GridView) astrology.findViewById(R.id.grid);
		grid.performItemClick(null, 2, 2);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(astrology).getResultIntent());
		AppHost.settle();
		assertEquals("红色", text(activity, R.id.lucky_color));
		assertEquals("9", text(activity, R.id.lucky_num));
		// The first child of zhys_layout holds the star rating text.
		assertEquals("★★★★★", ((TextView) ((ViewGroup) shown(activity).findViewById(R.id.zhys_layout)).getChildAt(0)).getText());

		// tomorrow in the first city, then today again in the second: one request each, every city follows
		int[][] taps = { { R.id.astrology_tomorrow, 400, 100 }, { R.id.astrology_today, 100, 400 } };
		String[] colors = { "橙色", "红色" };
		// The first pass taps tomorrow and swipes 400 to 100 to reach the second city. The second
		// pass taps today and swipes 100 to 400 back. Each tap must start exactly one request, and
		// the other city must show the same checked tab and colour without asking again.
		for (int i = 0; i < taps.length; i++) {
			shown(activity).findViewById(taps[i][0]).performClick();
			assertEquals(1, DataRequestUtil.inFlight());
			AppHost.settle();
			assertEquals(colors[i], text(activity, R.id.lucky_color));
			swipe(activity, taps[i][1], 300, taps[i][2], 310);
			assertEquals(taps[i][0], shown(activity).getRadioGroup().getCheckedRadioButtonId());
			assertEquals(colors[i], text(activity, R.id.lucky_color));
		}
	}

	@Test
	public void cacheFirstEmptyOrFailedAnswersToastAndSwipesStopAtTheEnds() throws Exception {
		// Seeds the cache under the exact key the activity uses: the weather API URL plus &city=
		// and the URL-encoded name. The first page therefore shows the cached range before any
		// answer.
		Util.save(FinalDb.create(RuntimeEnvironment.getApplication(), Variable.DATABASE_NAME, false, Variable.DATABASE_VERSION, null),
				DBListBean.class, "[{\"temp_range\":\"1~2℃\"}]", ConfigureUtils.getUrl(ConfigureUtils.getApiData("weather"),
						"weather") + "&city=" + URLEncoder.encode("北京", "UTF-8"));
		// No space after the comma here. The second city's request fails, as the toast after
		// swiping to it shows.
		WeatherActivity activity = open("北京,火星");
		assertEquals("1~2℃", text(activity, R.id.temperature_range));
		// at the first city: backwards, too short, too steep
		swipe(activity, 100, 300, 400, 300);
		swipe(activity, 400, 300, 300, 300);
		swipe(activity, 400, 100, 100, 300);
		assertEquals("北京", title(activity));
		swipe(activity, 400, 300, 100, 300);
		assertEquals("火星", title(activity));
		assertEquals("获取天气失败", ShadowToast.getTextOfLatestToast());
		// At the last city a further leftward swipe stays put.
		swipe(activity, 400, 300, 100, 300);
		assertEquals("火星", title(activity));

		// put returns the previous path, which is restored in finally, so a failing pull cannot
		// leave the broken path for other tests.
		String path = ConfigureUtils.getApiData("weather").put("weather", "weather/none?v=1");
		try {
			pull(activity);
		} finally {
			ConfigureUtils.getApiData("weather").put("weather", path);
		}
		// The failure toast includes the HTTP status code.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
	}

	@Test
	public void cityStorageKeepsTheCurrentCityFirstAndEachCityOnce() {
		WeatherProcessor cities = new WeatherProcessor();
		// Nothing is stored yet. getCustomerCities still puts Variable.CITY_NAME first.
		assertEquals(Arrays.asList(), cities.getAllCities());
		assertEquals(Arrays.asList(Variable.CITY_NAME), cities.getCustomerCities());
		// addCity returns 1 when the city is added, -1 for a duplicate and 0 for a blank name.
		// Adding also stores CITY_NAME ahead of the new city.
		assertEquals(1, cities.addCity("上海"));
		assertEquals(-1, cities.addCity("上海"));
		assertEquals(0, cities.addCity(" "));
		assertEquals(Arrays.asList(Variable.CITY_NAME, "上海"), cities.getAllCities());
		cities.addAllCities("广州, 上海");
		// delCity returns 1 when the city was removed and 0 when it was not there.
		assertEquals(1, cities.delCity("广州"));
		assertEquals(0, cities.delCity("广州"));
		assertEquals(Arrays.asList(Variable.CITY_NAME, "上海"), cities.getCustomerCities());
	}
}
