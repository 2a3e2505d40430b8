/*
 * Weather page: builds one WeatherCityView per city from WeatherProcessor and shows one at a time
 * in a ViewFlipper, with the city's name as the title. The host's swipe calls move between the
 * pages, and onResume rebuilds them whenever the city list has changed. One request fetches the
 * horoscope, which is copied into every page. mTomorrow keeps the today/tomorrow radio groups of
 * all pages in step. A sign picked in AstrologyActivity triggers a reload, and scrolling a page
 * dims its background.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.HoroscopeBean;
import com.zenbefen.android.factory.bean.WeatherIndexBean;
import com.zenbefen.android.factory.listeners.WeatherScrollListener;
import com.zenbefen.android.factory.util.AstrologyUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.WeatherCityView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weather page: one WeatherCityView per city of WeatherProcessor, one shown at a time (the
 * host's swipes move between them), and the horoscope of the saved star sign (or today's) in each.
 */
public class WeatherFragment extends BaseFragment implements WeatherScrollListener {

	/** Link of the news entry; empty or "0" hides it. */
	public static String show_information;
	/** "1" hides the index, air-quality and lower sections. */
	public static String weather_concoct_type;

	/**
	 * Request code that marks the sign picker's result in onActivityResult.
	 */
	private static final int ASTROLOGY_REQUEST = 1;
	/**
	 * One picture per star sign, indexed by the same sign number sent with the horoscope request,
	 * so that number must lie in 0–11.
	 */
	private static final int[] ASTROLOGY_IMGS = { R.drawable.weather_astrology_custom_1_2x,
			R.drawable.weather_astrology_custom_2_2x, R.drawable.weather_astrology_custom_3_2x,
			R.drawable.weather_astrology_custom_4_2x, R.drawable.weather_astrology_custom_5_2x,
			R.drawable.weather_astrology_custom_6_2x, R.drawable.weather_astrology_custom_7_2x,
			R.drawable.weather_astrology_custom_8_2x, R.drawable.weather_astrology_custom_9_2x,
			R.drawable.weather_astrology_custom_10_2x, R.drawable.weather_astrology_custom_11_2x,
			R.drawable.weather_astrology_custom_12_2x };

	private ViewFlipper mFlipper;
	private TextView mCityTitle;
	/**
	 * Null until the first showCities call, so the first onResume always builds the pages.
	 */
	private List<String> mCities;
	private List<WeatherCityView> mCityViews = new ArrayList<WeatherCityView>();
	/**
	 * The day shown by every page's radio group; one value for all cities.
	 */
	private boolean mTomorrow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The static flags are refreshed from the module config on each onCreateView, with "0"
		// when an attribute is absent.
		show_information = ConfigureUtils.getMultiValue(module_data, "attrs/show_information", "0");
		weather_concoct_type = ConfigureUtils.getMultiValue(module_data, "attrs/weather_concoct_type", "0");
		mContentView = inflater.inflate(R.layout.weather_fragment_layout, container, false);
		mFlipper = (ViewFlipper) mContentView.findViewById(R.id.weather_flipper);
		mCityTitle = (TextView) mContentView.findViewById(R.id.weather_city_title);
		// The city list is managed on its own screen; onResume shows what it leaves.
		mCityTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Go2Util.goTo(mContext, Go2Util.join(sign, "WeatherCity", null), "", "", null);
			}
		});
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		List<String> cities = new WeatherProcessor().getCustomerCities();
		// List.equals compares the cities in order, so a merely reordered list also rebuilds every
		// page.
		if (!cities.equals(mCities)) {
			showCities(cities);
		}
	}

	private void showCities(List<String> cities) {
		mCities = cities;
		// Old pages and their listeners are dropped first, keeping mCityViews aligned by index
		// with the flipper's children.
		mFlipper.removeAllViews();
		mCityViews.clear();
		for (String city : cities) {
			WeatherCityView view = new WeatherCityView(mContext, null, city);
			view.setFragment(this);
			view.setWeatherScrollListener(this);
			view.getAstrology_setting().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(mContext, AstrologyActivity.class), ASTROLOGY_REQUEST);
				}
			});
			view.getRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// check() on the other groups reports their button being unchecked here too: ignored
					if (((RadioButton) group.findViewById(checkedId)).isChecked()
							&& mTomorrow != (checkedId == R.id.astrology_tomorrow)) {
						// Flipping mTomorrow before the loop stops recursion: picking tomorrow on
						// one page sets it true, then check() on every group reports tomorrow
						// again, but mTomorrow already matches, so those calls do nothing and only
						// one request goes out.
						mTomorrow = !mTomorrow;
						for (WeatherCityView other : mCityViews) {
							other.getRadioGroup().check(checkedId);
						}
						getAstrology();
					}
				}
			});
			mFlipper.addView(view);
			mCityViews.add(view);
		}
		// A new list always opens on its first city and reloads the horoscope for the new pages.
		showCity(0);
		getAstrology();
	}

	/**
	 * The index must be a valid child; mCities and mCityViews share the flipper's order.
	 */
	private void showCity(int index) {
		mFlipper.setDisplayedChild(index);
		mCityTitle.setText(mCities.get(index));
		mCityViews.get(index).show(fdb);
	}

	/** Swipe from right to left: the next city. */
	void right2Left() {
		// No wrap-around: a swipe past the last or the first city is ignored.
		if (mFlipper.getDisplayedChild() < mCityViews.size() - 1) {
			showCity(mFlipper.getDisplayedChild() + 1);
		}
	}

	/** Swipe from left to right: the previous city. */
	void left2Right() {
		if (mFlipper.getDisplayedChild() > 0) {
			showCity(mFlipper.getDisplayedChild() - 1);
		}
	}

	/** Shows the index tile's advice; nothing before the weather has loaded. */
	public void showIndex(int index, List<WeatherIndexBean> list) {
		// A null list or an out-of-range index shows nothing.
		if (list != null && index < list.size()) {
			WeatherIndexBean bean = list.get(index);
			new AlertDialog.Builder(mContext).setTitle(bean.getName())
					.setMessage(bean.getHint() + "\n" + bean.getDes())
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	/** Loads the horoscope of the saved star sign, or of today's, into every city's page. */
	public void getAstrology() {
		// The picked sign is stored under AstrologyActivity.GET_ASTROLOGY_URL as decimal text.
		DBListBean saved = (DBListBean) Util.find(fdb, DBListBean.class, AstrologyActivity.GET_ASTROLOGY_URL);
		// Without a saved pick, the current date decides the sign.
		final int index = saved != null ? Integer.parseInt(saved.getData())
				: AstrologyUtil.getConstellation(new Date(System.currentTimeMillis()));
		// E.g. sign 3 for tomorrow appends "&sign=3&day=tomorrow".
		String url = ConfigureUtils.getUrl(api_data, "horoscope") + "&sign=" + index + "&day="
				+ (mTomorrow ? "tomorrow" : "today");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				HoroscopeBean bean = null;
				try {
					JSONObject json = new JSONObject(response);
					// Only a JSON object with a "zhys" key counts as a horoscope; other JSON or
					// unparsable text leaves bean null and hides the section.
					if (json.has("zhys")) {
						bean = new HoroscopeBean(json);
					}
				} catch (JSONException e) {
				}
				if (bean == null) {
					hideAstrology(true);
					return;
				}
				// The horoscope does not depend on the city, so one answer fills every page.
				for (WeatherCityView view : mCityViews) {
					view.getAstrology_img().setImageResource(ASTROLOGY_IMGS[index]);
					view.setAstrologyDataToView(bean);
				}
				hideAstrology(false);
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// A failed request hides the section on every page.
				hideAstrology(true);
			}
		});
	}

	private void hideAstrology(boolean hide) {
		for (WeatherCityView view : mCityViews) {
			view.hideAstrology(hide);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AstrologyActivity has saved the picked sign.
		if (requestCode == ASTROLOGY_REQUEST && resultCode == Activity.RESULT_OK) {
			getAstrology();
		}
	}

	/** Darkens the shown city's background as its page scrolls up. */
	@Override
	public void onScroll(int scrollY) {
		// Only the displayed page is dimmed, found through the flipper's current child.
		ImageView dim = mCityViews.get(mFlipper.getDisplayedChild()).getWeatherBgImg();
		dim.setVisibility(scrollY > 0 ? View.VISIBLE : View.INVISIBLE);
		// Alpha grows linearly and is full at half of Variable.HEIGHT: with HEIGHT 1000, scrollY
		// 250 gives 0.5, and 500 or more gives 1; the float factor avoids integer division.
		dim.setAlpha(Math.min(1f, scrollY * 2f / Variable.HEIGHT));
	}
}
