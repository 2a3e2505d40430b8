package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.variable.Variable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONArray;

/**
 * The weather of a city, from the cache (FinalDb, keyed by the request url) or from the server,
 * and the user's city list (kept in the preferences, comma-joined). Weather answers reach the
 * handler as message 1 (cache) or 3 (server) with a List of WeatherBean, day 0 first, or as
 * message 2 with the error text.
 */
public class WeatherProcessor {

	private static final String CITIES = "weather_cities";

	public void getWeatherInfo(FinalDb fdb, String city, Handler handler) {
		// The cache key is the request url, which holds the encoded city, so each city has its own
		// entry.
		DBListBean cached = (DBListBean) Util.find(fdb, DBListBean.class, weatherUrl(city));
		List<WeatherBean> list = cached == null ? null : parse(cached.getData());
		// A cached answer that is unreadable or has no days falls through to the server.
		if (list != null && !list.isEmpty()) {
			handler.obtainMessage(1, list).sendToTarget();
		} else {
			getWeather(BaseApplication.getInstance(), city, handler);
		}
	}

	public void getWeather(final Context context, String city, final Handler handler) {
		final String url = weatherUrl(city);
		DataRequestUtil.getInstance(context).request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				List<WeatherBean> list = parse(response);
				// An answer that is not an array still arrives as message 3, with an empty list.
				if (list == null) {
					list = new ArrayList<WeatherBean>();
				} else if (!list.isEmpty()) {
					// Only answers with days are cached, so an empty one does not block the next
					// fetch.
					Util.save(FinalDb.create(context, Variable.DATABASE_NAME, Variable.IS_DEBUG,
							Variable.DATABASE_VERSION, null), DBListBean.class, response, url);
				}
				handler.obtainMessage(3, list).sendToTarget();
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				handler.obtainMessage(2, error).sendToTarget();
			}
		});
	}

	private static String weatherUrl(String city) {
		String sign = ConfigureUtils.getSign("Weather");
		try {
			return sign == null ? "" : ConfigureUtils.getUrl(ConfigureUtils.getApiData(sign), "weather")
					+ "&city=" + URLEncoder.encode(city, "UTF-8");
		} catch (Exception e) {
			// No sign, or a failed encoding, gives an empty url.
			return "";
		}
	}

	/** The days of a weather answer (a JSON array), or null if it is not one. */
	private static List<WeatherBean> parse(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<WeatherBean> list = new ArrayList<WeatherBean>();
			for (int i = 0; i < array.length(); i++) {
				list.add(new WeatherBean(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** The stored cities in the user's order (empty before any is stored). */
	public List<String> getAllCities() {
		List<String> list = new ArrayList<String>();
		String stored = SharedPreferenceService.getInstance(BaseApplication.getInstance()).get(CITIES, "");
		// Names are trimmed, and blanks and repeats dropped: "a, b,,b" gives [a, b]. An empty
		// store gives an empty list.
		for (String city : stored.split(",")) {
			if (city.trim().length() > 0 && !list.contains(city.trim())) {
				list.add(city.trim());
			}
		}
		return list;
	}

	/** The cities the user sees: the stored ones, with the current city first if it is not among them. */
	public List<String> getCustomerCities() {
		List<String> list = getAllCities();
		// The current city comes back at the front on every read, even after delCity removes it.
		if (!list.contains(Variable.CITY_NAME)) {
			list.add(0, Variable.CITY_NAME);
		}
		return list;
	}

	/** 1 added, -1 already there, 0 no name given. */
	public int addCity(String city) {
		// Whitespace-only names count as no name; names are stored trimmed.
		if (TextUtils.isEmpty(city) || city.trim().length() == 0) {
			return 0;
		}
		List<String> list = getCustomerCities();
		if (list.contains(city.trim())) {
			return -1;
		}
		list.add(city.trim());
		// Saves the list from getCustomerCities, so the current city is stored with the first
		// change.
		save(list);
		return 1;
	}

	/** 1 deleted, 0 not in the list. */
	public int delCity(String city) {
		List<String> list = getCustomerCities();
		// Matches the name exactly, without trimming.
		if (!list.remove(city)) {
			return 0;
		}
		save(list);
		return 1;
	}

	/** Stores this comma-joined list (", " between names is fine) as the cities and their order. */
	public void addAllCities(String cities) {
		SharedPreferenceService.getInstance(BaseApplication.getInstance()).put(CITIES, cities);
	}

	private void save(List<String> list) {
		addAllCities(TextUtils.join(",", list));
	}
}
