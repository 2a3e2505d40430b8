package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the chat part of the live server: a channel's current topic with its chat room
 * (live/channel_curr_topic), the room's messages, public (is_pm 2) or to the host (is_pm 1), paged
 * newest first by count and offset (live/get_chatroom_messages; a room or kind nobody has posted
 * to answers 404), and posting a message with text,
 * place, image and clip (live/replay_message). It starts from server/chat.json and keeps what is
 * posted, files included, serving them at live/chat_file?name=. Posts of the kinds listed in
 * review_is_pm wait for review (status 0) and are not listed; others are posted (status 1).
 */
public class ChatApi {

	private static JSONObject data;
	private static final Map<String, byte[]> files = new HashMap<>();
	private static int lastId = 1000;

	static void register(AppServer server) {
		server.route("live/channel_curr_topic", ex -> {
			synchronized (ChatApi.class) {
				JSONObject topic = data().getJSONObject("topics").optJSONObject(String.valueOf(AppServer.query(ex).get("channel_id")));
				if (topic == null) {
					AppServer.json(ex, "{\"ErrorCode\":\"no_topic\",\"ErrorText\":\"没有这个频道的话题\"}");
					return;
				}
				topic = new JSONObject(topic.toString());
				topic.getJSONObject("indexpic_url").put("host", base(ex));
				AppServer.json(ex, new JSONObject().put("info", topic).toString());
			}
		});
		server.route("live/get_chatroom_messages", ex -> {
			Map<String, String> q = AppServer.query(ex);
			synchronized (ChatApi.class) {
				JSONArray all = messages(q.get("chatroom_id"), q.get("is_pm"), false);
				if (all == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				int count = toInt(q.get("count"), 20);
				int end = all.length() - toInt(q.get("offset"), 0);
				JSONArray page = new JSONArray();
				for (int i = Math.max(0, end - count); i < end; i++) {
					page.put(all.get(i));
				}
				AppServer.json(ex, page.toString());
			}
		});
		server.route("live/replay_message", ex -> {
			String room = AppServer.query(ex).get("chatroom_id");
			Map<String, Object> form = AppServer.form(ex);
			synchronized (ChatApi.class) {
				String isPm = String.valueOf(form.get("is_pm"));
				JSONObject msg = new JSONObject().put("id", ++lastId).put("user_name", data().getString("poster"))
						.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
						.put("message", form.get("message")).put("location", form.get("location"))
						.put("latitude", form.get("latitude")).put("longitude", form.get("longitude"))
						.put("img_url", keep(ex, form, "imgs[]")).put("audio_url", keep(ex, form, "audiofile"))
						.put("audio_duration", form.get("audio_duration"));
				boolean review = Arrays.asList(data().getString("review_is_pm").split(",")).contains(isPm);
				if (!review) {
					messages(room, isPm, true).put(msg);
				}
				JSONObject status = new JSONObject().put("id", lastId).put("status", review ? "0" : "1");
				AppServer.json(ex, new JSONObject().put("message", status).toString());
			}
		});
		server.route("live/chat_file", ex -> {
			String name = String.valueOf(AppServer.query(ex).get("name"));
			byte[] body;
			synchronized (ChatApi.class) {
				body = files.get(name);
			}
			AppServer.bytes(ex, "application/octet-stream", body != null ? body : AppServer.file("chat_" + name));
		});
	}

	private static JSONObject data() throws JSONException {
		if (data == null) {
			data = new JSONObject(AppServer.data("chat.json"));
		}
		return data;
	}

	/**
	 * The listed messages of a room of the given kind, oldest first; a room or kind that is not
	 * open yet is opened when create is set, else it gives null.
	 */
	private static JSONArray messages(String room, String isPm, boolean create) throws JSONException {
		JSONObject rooms = data().getJSONObject("messages");
		if (create && !rooms.has(room)) {
			rooms.put(room, new JSONObject());
		}
		JSONObject kinds = rooms.optJSONObject(room);
		if (create && !kinds.has(isPm)) {
			kinds.put(isPm, new JSONArray());
		}
		return kinds == null ? null : kinds.optJSONArray(isPm);
	}

	/** Keeps a posted file and gives the address it is served at, or null when none was posted. */
	private static String keep(HttpExchange ex, Map<String, Object> form, String field) {
		Object file = form.get(field);
		if (!(file instanceof byte[])) {
			return null;
		}
		String fileName = String.valueOf(form.get(field + ".filename"));
		String name = lastId + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
		files.put(name, (byte[]) file);
		return base(ex) + "live/chat_file?name=" + name;
	}

	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
	}

	private static int toInt(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
