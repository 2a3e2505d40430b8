package com.zenbefen.android.factory.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of a city's weather. Day 0 (today) also carries humidity, UV, the index list, the air
 * data and the background image.
 */
public class WeatherBean {

	private String temp_range, weather_brief, wind_level, pm2_5, humidity, ray, update_time, air_index,
			air_quality, pm10, no2, so2, co, o3, bg_img_url, city_name;
	private List<String> image_url_list = new ArrayList<String>();
	private List<WeatherIndexBean> weather_index_list = new ArrayList<WeatherIndexBean>();

	public WeatherBean(JSONObject json) {
		temp_range = json.optString("temp_range");
		weather_brief = json.optString("weather_brief");
		wind_level = json.optString("wind_level");
		pm2_5 = json.optString("pm2_5");
		humidity = json.optString("humidity");
		ray = json.optString("ray");
		update_time = json.optString("update_time");
		air_index = json.optString("air_index");
		air_quality = json.optString("air_quality");
		pm10 = json.optString("pm10");
		no2 = json.optString("no2");
		so2 = json.optString("so2");
		co = json.optString("co");
		o3 = json.optString("o3");
		bg_img_url = json.optString("bg_img_url");
		city_name = json.optString("city_name");
		JSONArray images = json.optJSONArray("image_url_list");
		for (int i = 0; images != null && i < images.length(); i++) {
			image_url_list.add(images.optString(i));
		}
		JSONArray indexes = json.optJSONArray("weather_index_list");
		for (int i = 0; indexes != null && i < indexes.length(); i++) {
			weather_index_list.add(new WeatherIndexBean(indexes.optJSONObject(i)));
		}
	}

	public String getTemp_range() {
		return temp_range;
	}

	public String getWeather_brief() {
		return weather_brief;
	}

	public String getWind_level() {
		return wind_level;
	}

	public List<String> getImage_url_list() {
		return image_url_list;
	}

	public String getPm2_5() {
		return pm2_5;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getRay() {
		return ray;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public List<WeatherIndexBean> getWeather_index_list() {
		return weather_index_list;
	}

	public String getAir_index() {
		return air_index;
	}

	public String getAir_quality() {
		return air_quality;
	}

	public String getPm10() {
		return pm10;
	}

	public String getNo2() {
		return no2;
	}

	public String getSo2() {
		return so2;
	}

	public String getCo() {
		return co;
	}

	public String getO3() {
		return o3;
	}

	public String getBg_img_url() {
		return bg_img_url;
	}

	public String getCity_name() {
		return city_name;
	}
}
