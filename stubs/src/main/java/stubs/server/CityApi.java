package stubs.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the server's city list (api "city_list" of the WeatherAddCity module): the cities
 * of server/cities.json in their order, only those whose name holds the keywords when some are given.
 */
public class CityApi {
	private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");

	static void register(AppServer server) {
		server.route("weather/city_list", exchange -> {
			String keywords = AppServer.query(exchange).getOrDefault("keywords", "");
			StringBuilder answer = new StringBuilder("[");
			Matcher m = NAME.matcher(AppServer.data("cities.json"));
			while (m.find()) {
				if (m.group(1).contains(keywords)) {
					answer.append(answer.length() > 1 ? "," : "").append("{\"name\":\"").append(m.group(1)).append("\"}");
				}
			}
			AppServer.json(exchange, answer.append(']').toString());
		});
	}
}
