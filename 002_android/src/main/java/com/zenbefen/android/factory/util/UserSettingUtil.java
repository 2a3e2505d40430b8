package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.BindPlatBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.widget.CustomToast;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/** The profile settings that need more than one field: the avatar (pick, crop, upload) and the sex picker. */
public class UserSettingUtil {

	public interface UserSettingListener {
		void callBack(Object obj);
	}

	public interface UploadUserAvatarListener {
		/** The new avatar is on the server. */
		void uploadUserAvatar();
	}

	/** FinalDb key (DBListBean) of the saved profile, kept as the server's profile list. */
	public static final String USER_INFO_KEY = "user_info";
	public static final int REQUEST_PICK_AVATAR = 301;
	private static final int AVATAR_SIZE = 200;
	private final Context mContext;

	/** The preferences, database and sign of the screen come along; the avatar and sex settings need only the context. */
	public UserSettingUtil(Context context, FinalDb fdb, SharedPreferenceService preferences, String sign) {
		mContext = context;
	}

	/** Opens Android's image picker; the result comes back to the activity's onActivityResult. */
	public void goSelectUserAvatar() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// mContext must be an Activity for the cast below.
		intent.setType("image/*");
		((Activity) mContext).startActivityForResult(intent, REQUEST_PICK_AVATAR);
	}

	/**
	 * Takes a picked image: crops its middle square to the avatar size, shows it in the view and
	 * uploads it (multipart field "avatar"). The listener runs when the server has it.
	 */
	public void goHandelAvatarFile(ImageView view, int requestCode, int resultCode, Intent data, final UploadUserAvatarListener listener) {
		if (requestCode != REQUEST_PICK_AVATAR || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// A single cache file, overwritten by each pick.
		File file = new File(mContext.getCacheDir(), "avatar.jpg");
		Bitmap avatar;
		try (InputStream in = mContext.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file)) {
			Bitmap picked = BitmapFactory.decodeStream(in);
			// Example: 400x300 gives side 300, cut from x 50, y 0, then scaled to 200x200.
			int w = picked.getWidth(), h = picked.getHeight(), side = Math.min(w, h);
			avatar = Bitmap.createScaledBitmap(Bitmap.createBitmap(picked, (w - side) / 2, (h - side) / 2, side, side),
					AVATAR_SIZE, AVATAR_SIZE, true);
			avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			// unreadable, or not an image (decodeStream gave null)
			CustomToast.showToast(mContext, mContext.getString(R.string.profile_avatar_unreadable), 101);
			return;
		}
		view.setImageBitmap(avatar);
		HashMap<String, Object> params = new HashMap<>();
		params.put("avatar", file);
		DataRequestUtil.getInstance(mContext).post(ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_upload_avatar"),
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						String error = null;
						try {
							// Only an answer naming both ErrorCode and ErrorText counts as an
							// error, and its ErrorText is shown.
							if (response.contains("ErrorCode") && response.contains("ErrorText")) {
								error = JsonUtil.parseJsonBykey(new JSONObject(response), "ErrorText");
							}
						} catch (Exception e) {
							// An answer with those words that cannot be read as JSON is shown
							// whole.
							error = response;
						}
						if (error != null) {
							CustomToast.showToast(mContext, error, 101);
						} else {
							listener.uploadUserAvatar();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						// error_connection while a connection exists, no_connection otherwise.
						CustomToast.showToast(mContext, mContext.getString(Util.isConnected() ? R.string.error_connection
								: R.string.no_connection), 100);
					}
				}, params);
	}

	/** Asks 男 or 女; the listener gets 0 for male, 1 for female. */
	public void goSelectUserSex(final UserSettingListener listener) {
		String[] sexes = { mContext.getString(R.string.profile_male), mContext.getString(R.string.profile_female) };
		new AlertDialog.Builder(mContext).setTitle(R.string.profile_sex)
				.setItems(sexes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callBack(which);
					}
				}).show();
	}

	/** Keeps the profile in the database (key USER_INFO_KEY) as a one-item list in the server's form. */
	public static void saveUserInfo(FinalDb fdb, UserBean bean) {
		try {
			JSONArray plats = new JSONArray();
			if (bean.getBindPlats() != null) {
				for (BindPlatBean plat : bean.getBindPlats()) {
					plats.put(new JSONObject().put("type", plat.getType()));
				}
			}
			JSONObject o = new JSONObject().put("nick_name", bean.getNick_name()).put("avatar", bean.getAvatar())
					.put("sex", bean.getSex()).put("birthday", bean.getBirthday()).put("bind_plats", plats)
					.put("is_exist_password", bean.getIs_exist_password());
			// copywriting_credit is not kept, so reading this back gives "" for it.
			Util.save(fdb, DBListBean.class, new JSONArray().put(o).toString(), USER_INFO_KEY);
		} catch (Exception e) {
			// On failure nothing is saved and the caller is not told.
			e.printStackTrace();
		}
	}
}
