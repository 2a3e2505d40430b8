package stubs.server;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Stands in for the user-centre part of the app's server: the signed-in user's profile
 * (userInfo/m_member), its change (userInfo/m_update_baseinfo) and the avatar upload
 * (userInfo/m_upload_avatar, served back at userInfo/avatar). It starts from server/user.json and
 * keeps the changes. Errors come, as the app expects, as a body with ErrorCode and ErrorText.
 */
public class UserApi {

	private static JSONObject profile;
	/** The reward text for the first change of the profile; later changes give none. */
	private static String credit;
	private static byte[] avatar;
	private static int avatarVersion;

	static void register(AppServer server) {
		server.route("userInfo/m_member", ex -> {
			synchronized (UserApi.class) {
				AppServer.json(ex, answer("0"));
			}
		});
		server.route("userInfo/m_update_baseinfo", ex -> {
			synchronized (UserApi.class) {
				AppServer.json(ex, update(AppServer.query(ex)));
			}
		});
		server.route("userInfo/m_upload_avatar", ex -> {
			Object file = AppServer.form(ex).get("avatar");
			synchronized (UserApi.class) {
				if (!(file instanceof byte[]) || ((byte[]) file).length == 0) {
					AppServer.json(ex, error("no_avatar", "没有收到头像图片"));
					return;
				}
				avatar = (byte[]) file;
				avatarVersion++;
				put("avatar", "http://" + ex.getRequestHeaders().getFirst("Host") + "/userInfo/avatar?v=" + avatarVersion);
				AppServer.json(ex, answer("0"));
			}
		});
		server.route("userInfo/avatar", ex -> {
			byte[] body;
			synchronized (UserApi.class) {
				body = avatar;
			}
			AppServer.bytes(ex, "image/jpeg", body);
		});
	}

	/** Changes the fields sent (nick_name, brithday, sex "1" / "2"), each checked first. */
	private static String update(Map<String, String> params) {
		String nick = params.get("nick_name"), birthday = params.get("brithday"), sex = params.get("sex");
		if (nick == null && birthday == null && sex == null) {
			return error("no_field", "没有要修改的资料");
		}
		if (nick != null && (nick.trim().isEmpty() || nick.length() > 16)) {
			return error("bad_nick_name", "昵称需为1到16个字");
		}
		if (birthday != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
			format.setLenient(false);
			try {
				if (format.parse(birthday).after(new Date())) {
					return error("bad_birthday", "生日不能晚于今天");
				}
			} catch (ParseException e) {
				return error("bad_birthday", "生日格式不对");
			}
		}
		if (sex != null && !sex.equals("1") && !sex.equals("2")) {
			return error("bad_sex", "性别只能是男或女");
		}
		if (nick != null) {
			put("nick_name", nick.trim());
		}
		if (birthday != null) {
			put("birthday", birthday);
		}
		if (sex != null) {
			put("sex", sex.equals("1") ? "男" : "女");
		}
		String reward = credit;
		credit = "0";
		return answer(reward);
	}

	private static void put(String key, String value) {
		try {
			profile().put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The profile list the app reads, with the reward text of this answer. */
	private static String answer(String reward) {
		try {
			return new JSONArray().put(new JSONObject(profile().toString()).put("copywriting_credit", reward)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject profile() throws JSONException {
		if (profile == null) {
			JSONObject data = new JSONObject(AppServer.data("user.json"));
			profile = data.getJSONObject("profile");
			credit = data.getString("credit");
		}
		return profile;
	}

	private static String error(String code, String text) {
		try {
			return new JSONObject().put("ErrorCode", code).put("ErrorText", text).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
