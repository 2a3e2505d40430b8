package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the live TV/radio part of the server, from server/live.json: a channel's details
 * (live/channel_detail, by channel_id or channle_id; its programme on air now), its programme guide
 * of one day (live/program: zone 0 is today, -1 yesterday, 1 tomorrow; each channel's day plan,
 * dated, the programme on air flagged zhi_play), a show's topic (live/topic), its notices
 * (live/notice) and their count (live/live_interactive_new_count), and the pictures they name
 * (live/image, PNG files it ships). Stream addresses are the data's, under this server's address.
 */
public class LiveApi {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

	static void register(AppServer server) {
		final JSONObject data;
		try {
			data = new JSONObject(AppServer.data("live.json"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		server.route("live/channel_detail", ex -> {
			Map<String, String> q = AppServer.query(ex);
			String id = q.containsKey("channel_id") ? q.get("channel_id") : q.get("channle_id");
			JSONArray answer = new JSONArray();
			JSONObject channel = data.getJSONObject("channels").optJSONObject(String.valueOf(id));
			if (channel != null) {
				channel = new JSONObject(channel.toString()).put("m3u8", base(ex) + channel.getString("m3u8"))
						.put("snap", base(ex) + "live/image?name=" + channel.getString("snap"));
				JSONArray today = programs(data, base(ex), id, 0);
				for (int i = 0; i < today.length(); i++) {
					if ("1".equals(today.getJSONObject(i).getString("zhi_play"))) {
						channel.put("cur_program_name", today.getJSONObject(i).getString("theme"));
					}
				}
				answer.put(channel);
			}
			AppServer.json(ex, answer.toString());
		});
		server.route("live/program", ex -> {
			Map<String, String> q = AppServer.query(ex);
			AppServer.json(ex, programs(data, base(ex), q.get("channel_id"), Integer.parseInt(q.get("zone"))).toString());
		});
		server.route("live/topic", ex -> {
			JSONObject topic = data.getJSONObject("topics").optJSONObject(String.valueOf(AppServer.query(ex).get("topic_id")));
			if (topic == null) {
				AppServer.json(ex, "{\"ErrorCode\":\"no_topic\",\"ErrorText\":\"没有直播主题\"}");
				return;
			}
			topic = new JSONObject(topic.toString());
			JSONObject compere = topic.getJSONObject("compere");
			compere.put("avatar", base(ex) + "live/image?name=" + compere.getString("avatar"));
			AppServer.json(ex, topic.toString());
		});
		server.route("live/notice", ex -> AppServer.json(ex, notices(data, ex).toString()));
		server.route("live/live_interactive_new_count", ex -> AppServer.json(ex, new JSONObject().put("total", notices(data, ex).length()).toString()));
		server.route("live/image", ex -> AppServer.bytes(ex, "image/png", AppServer.file("live_" + AppServer.query(ex).get("name"))));
	}

	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
	}

	private static JSONArray notices(JSONObject data, HttpExchange ex) throws JSONException {
		JSONArray notices = data.getJSONObject("notices").optJSONArray(String.valueOf(AppServer.query(ex).get("topic_id")));
		return notices != null ? notices : new JSONArray();
	}

	/**
	 * The channel's day plan on the day today + zone. Each programme runs until the next one starts
	 * (the last one until midnight) and streams from its start, at each of the channel's rates.
	 */
	private static JSONArray programs(JSONObject data, String base, String channelId, int zone) throws JSONException {
		JSONObject channel = data.getJSONObject("channels").optJSONObject(String.valueOf(channelId));
		JSONArray answer = new JSONArray();
		if (channel == null) {
			return answer;
		}
		LocalDate day = LocalDate.now().plusDays(zone);
		LocalDateTime now = LocalDateTime.now();
		JSONArray plan = channel.getJSONArray("plan");
		JSONArray rates = channel.optJSONArray("rates");
		for (int i = 0; i < plan.length(); i++) {
			JSONObject item = plan.getJSONObject(i);
			LocalDateTime start = day.atTime(LocalTime.parse(item.getString("start")));
			LocalDateTime end = i + 1 < plan.length() ? day.atTime(LocalTime.parse(plan.getJSONObject(i + 1).getString("start")))
					: day.plusDays(1).atStartOfDay();
			String m3u8 = base + channel.getString("m3u8") + "?start=" + start.format(STAMP);
			JSONArray streams = new JSONArray();
			for (int r = 0; rates != null && r < rates.length(); r++) {
				streams.put(new JSONObject().put("m3u8", m3u8 + "&rate=" + rates.getString(r)));
			}
			answer.put(new JSONObject().put("id", channelId + "-" + start.format(STAMP)).put("theme", item.getString("theme"))
					.put("dates", day.format(DAY)).put("start_time", item.getString("start"))
					.put("zhi_play", !now.isBefore(start) && now.isBefore(end) ? "1" : "0")
					.put("display", item.optString("display", "1")).put("m3u8", m3u8).put("channel_stream", streams));
		}
		return answer;
	}
}
