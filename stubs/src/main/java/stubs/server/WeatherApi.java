package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the server's weather part: a city's weather (up to seven days; today with the
 * index list and the air data), a star sign's horoscope for today or tomorrow, and the weather
 * images (the background and the icons, PNG files it ships), all from server/weather.json.
 */
public class WeatherApi {

	private static final String[] HOROSCOPE_FIELDS = { "zhys", "aqys", "gzzk", "lctz", "jkzs", "stzs", "xyys",
			"xysz", "spxz", "zhgs" };
	private static final String[] TODAY_FIELDS = { "update_time", "humidity", "ray", "pm2_5", "air_index",
			"air_quality", "pm10", "no2", "so2", "co", "o3" };

	static void register(AppServer server) {
		final JSONObject data;
		try {
			data = new JSONObject(AppServer.data("weather.json"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		server.route("weather/forecast", exchange -> AppServer.json(exchange, forecast(data, exchange)));
		server.route("weather/horoscope", exchange -> AppServer.json(exchange, horoscope(data, exchange)));
		server.route("weather/image", WeatherApi::image);
	}

	/** The city's days, today first; an unknown city has none. */
	private static String forecast(JSONObject data, HttpExchange exchange) throws JSONException {
		String city = AppServer.query(exchange).get("city");
		JSONObject entry = city == null ? null : data.getJSONObject("cities").optJSONObject(city);
		JSONArray answer = new JSONArray();
		if (entry == null) {
			return answer.toString();
		}
		String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/weather/image?name=";
		JSONArray days = entry.getJSONArray("days");
		for (int i = 0; i < days.length(); i++) {
			JSONArray day = days.getJSONArray(i);
			JSONObject bean = new JSONObject().put("city_name", city).put("temp_range", day.get(0))
					.put("weather_brief", day.get(1)).put("wind_level", day.get(2))
					.put("image_url_list", new JSONArray().put(images + day.get(3)));
			if (i == 0) {
				for (String field : TODAY_FIELDS) {
					bean.put(field, entry.get(field));
				}
				bean.put("weather_index_list", entry.getJSONArray("index")).put("bg_img_url", images + "bg");
			}
			answer.put(bean);
		}
		return answer.toString();
	}

	/** The horoscope of sign 0..11 (0 Aquarius ... 11 Capricorn) for day "today" or "tomorrow"; {} if unknown. */
	private static String horoscope(JSONObject data, HttpExchange exchange) {
		Map<String, String> query = AppServer.query(exchange);
		JSONObject answer = new JSONObject();
		try {
			JSONArray values = data.getJSONArray("horoscope").getJSONObject(Integer.parseInt(query.get("sign")))
					.getJSONArray("tomorrow".equals(query.get("day")) ? "tomorrow" : "today");
			for (int i = 0; i < HOROSCOPE_FIELDS.length; i++) {
				answer.put(HOROSCOPE_FIELDS[i], values.get(i));
			}
		} catch (Exception e) {
			// unknown sign: nothing
		}
		return answer.toString();
	}

	/** The shipped image server/weather_&lt;name&gt;.png, or 404. */
	private static void image(HttpExchange exchange) throws IOException {
		String name = AppServer.query(exchange).get("name");
		AppServer.bytes(exchange, "image/png",
				name == null || !name.matches("\\w+") ? null : AppServer.file("weather_" + name + ".png"));
	}
}
