/*
 * Shows a live chat room's messages, keeps them current by polling the server, and lets the user
 * write a message with text, emoji, one photo, one recorded audio clip and the current location,
 * then posts it. Startup runs onCreateView, then getChatRoomData, which fetches chatroom_id, then
 * refreshChatList, which queues MSG_REFRESH on handler. That message runs onLoadMore, and each of
 * its responses calls refreshChatList(false) again, so the loop lasts until canAutoRefresh turns
 * false in onPause or onDestroyView. Pending attachments live in filepath, audio_url, duration,
 * cur_lat, cur_lng and address until sendMsg posts them and sendMsgOK clears them. Clip playback
 * is driven by messages on record_handler and uses one shared MediaPlayer.
 */
package com.zenbefen.android.factory.childfragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.LiveInteractiveChatTypeTwoAdapter;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveInteractiveCompereBean;
import com.zenbefen.android.factory.bean.LiveInteractiveMessageBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.file.StorageUtils;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ImagePathUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.RecordButton;
import com.zenbefen.android.factory.views.emoji.EmojiSelectFaceHelper;
import com.zenbefen.android.factory.widget.MMAlert;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LiveInteractiveChatTypeTwoFragment extends BaseFragment implements DataLoadListener {

	/**
	 * Static, so every instance sees the same value; it is only read in refreshChatList, which
	 * fills the host header from it in private mode.
	 */
	public static LiveInteractiveCompereBean comperebean;
	/**
	 * 刷新聊天室
	 */
	private static final int MSG_REFRESH = 0x00;
	
	/**
	 * These injected views are used right after Injection.init(this, mContentView) in
	 * onCreateView, so nothing may touch them before that call.
	 */
	@InjectByName
	private ListViewLayout live_chat_list_layout;
	@InjectByName
	private View emoji_layout;

	@InjectByName
	private FrameLayout audio_btn;
	@InjectByName
	private ImageView audio_selected;
	@InjectByName
	private FrameLayout camera_btn;
	@InjectByName
	private FrameLayout photo_btn;
	@InjectByName
	private FrameLayout location_btn;
	@InjectByName
	private EditText input;
	@InjectByName
	private TextView send_btn;
	@InjectByName
	private ImageView show_btn;
	/**
	 * Not injected: it comes from the four-argument constructor and may be null, and
	 * getChatRoomData loads a cover image into it only in public mode.
	 */
	private ImageView audio_top_bg;
	@InjectByName
	private ImageView photo_selected;
	@InjectByName
	private ImageView location_selected;
	@InjectByName
	private ImageView reply_emoji;
	@InjectByName
	private LinearLayout media_layout;
	@InjectByName
	private RecordButton record_btn;

	@InjectByName
	private LinearLayout main_layout;
	
	@InjectByName
	private LinearLayout compere_layout;
	@InjectByName
	private CircleImageView compere_header;
	@InjectByName
	private TextView compere_name;
	@InjectByName
	private TextView compere_brief;

	private LiveInteractiveChatTypeTwoAdapter adapter;
    /**
     * Path of the recorded or picked audio clip; an empty string means no clip is attached, which
     * audio_btn and sendMsg both test.
     */
    private String audio_url = "";
	private File dir;
	private String url;
	/**
	 * Path of the attached photo; an empty string means none, and the camera and photo buttons
	 * switch between picking and confirming removal on this test.
	 */
	protected String filepath = "";
	/**
	 * Output file of the camera capture, chosen before the camera starts and copied into filepath
	 * when IMAGE_CAPTURE_CODE returns RESULT_OK; being static, it is shared by every instance.
	 */
	protected static String imgPath = "";
	/**
	 * Latitude, longitude and address of the attached location; location_btn treats the location
	 * as attached only when both coordinates are non-empty.
	 */
	private String cur_lat = "";
	private String cur_lng = "";
	private String address = "";
	private String send_url = "";
	/**
	 * Channel id passed as channel_id to the channel_curr_topic request.
	 */
	private String id = "";
	/**
	 * Stays empty until getChatRoomData succeeds; while it is empty, onLoadMore asks for the room
	 * again instead of loading messages.
	 */
	private String chatroom_id = "";
	/**
	 * Holds the last state the playback handler reached ("play", "playing" or "pause"); it is only
	 * written.
	 */
	private String play = "";
	private String duration = "";
	/**
	 * On API 19 and above, gallery URIs are resolved through ImagePathUtil rather than a direct
	 * MediaStore query.
	 */
	private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/**
	 * Request codes for startActivityForResultByChild, matched again in onActivityResult.
	 */
	public static final int IMAGE_CAPTURE_CODE = 11;
	public static final int IMAGE_CODE = 21;
	public static final int RECORD_CODE = 23;
	/**
	 * Message codes for record_handler; STATE_PLAY equals MSG_REFRESH, but the two go to different
	 * handlers.
	 */
	public static final int STATE_PLAY = 0x00;
	public static final int STATE_PLAYING = 0x01;
	public static final int STATE_PAUSE = 0x02;

	private boolean isPrivate = false;
	private boolean isRecord = false; // 是否录制音频文件--用于切换录制音频和文本输入时使用
	private boolean isMediaShow = false; // 多媒体按钮栏是否显示
	private boolean isEmojiShow = false; // 表情栏是否显示
	/**
	 * Cleared in onPause and onDestroyView; once false, refreshChatList queues nothing, which ends
	 * the polling loop.
	 */
	private boolean canAutoRefresh = true; // 定时器能否继续自动刷新

	/**
	 * Keeps 10000 ms when the no-argument constructor is used; the other constructor overwrites
	 * it.
	 */
	private int REFRESH_TIME = 10000;

	/**
	 * Leaves id and chatroom_id empty, isPrivate false and audio_top_bg null.
	 */
	public LiveInteractiveChatTypeTwoFragment() {

	}

	public LiveInteractiveChatTypeTwoFragment(Map<String, String> module_data, String id, boolean isPrivate,
			ImageView audio_top_bg) {
		super();
		this.id = id;
		this.isPrivate = isPrivate;
		this.module_data = module_data;
		this.audio_top_bg = audio_top_bg;
		// The poll interval: 60 * 1000 = 60000 ms for the private chat, 10 * 1000 = 10000 ms for
		// the public room.
		REFRESH_TIME = (isPrivate ? 60 : 10) * 1000;
	}

	/**
	 * The view is inflated and wired only once; later calls return the cached view, so the room
	 * lookup in getChatRoomData also runs only on first creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContentView == null) {
			mContentView = mLayoutInflater.inflate(R.layout.live_interactive_chat2, null);
			Injection.init(this, mContentView);

			live_chat_list_layout.setListLoadCall(this);
			live_chat_list_layout.setPullLoadEnable(false);
			// The adapter receives record_handler; playback in this class starts, resumes or
			// pauses only through messages on that handler.
			adapter = new LiveInteractiveChatTypeTwoAdapter(mContext, record_handler, sign);
			live_chat_list_layout.setAdapter(adapter);
			mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (mContentView.getRootView().getHeight() - mContentView.getHeight() > 100) {

					}
				}
			});
			init();
			setListeners();
			getChatRoomData();
		}
		// The cached view may still be attached to the container from an earlier call, and Android
		// throws IllegalStateException when a view with a parent is added again, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	/**
	 * Creates the storage directory if needed and gives the record button one save path, the
	 * directory plus "/" plus the current milliseconds plus ".aac". The name is fixed when the
	 * view is built, so every recording in this fragment targets that same file.
	 */
	private void init() {
		dir = new File(StorageUtils.getPath(mContext.getApplicationContext()));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		record_btn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".aac");
		record_btn.setRecordType(3);
	}

	/**
	 * Polling restarts here with a delayed refresh after REFRESH_TIME, not an immediate one.
	 */
	@Override
	public void onResume() {
		super.onResume();
		canAutoRefresh = true;
		refreshChatList(false);
	}

	/**
	 * A refresh already queued still runs once; the chain ends when its response calls
	 * refreshChatList and finds polling disabled.
	 */
	@Override
	public void onPause() {
		super.onPause();
		canAutoRefresh = false;
	}

	/**
	 * Pausing through the handler stops any clip before the view goes; the player itself is
	 * released in onDestroy.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.record_handler.sendEmptyMessage(STATE_PAUSE);
		canAutoRefresh = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Only RESULT_OK results are handled. For the camera, the picture was written to imgPath, so
	 * the returned intent is not read.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = null;
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				filepath = imgPath;
				photo_selected.setVisibility(View.VISIBLE);
				break;
			case IMAGE_CODE:
				if (data != null && data.getData() != null) {
					try {
						Uri uri = data.getData();
						String[] filePath = { MediaStore.Images.Media.DATA };
						if (data.getData() != null && data.getData().toString().startsWith("file:///")) {
							String[] array = data.getData().toString().split("///");
							filepath = array[1];
						} else {
							if (mIsKitKat) {
								filepath = ImagePathUtil.getPath(mContext, uri);
							} else {
								cursor = cr.query(uri, filePath, null, null, null);
								cursor.moveToFirst();
								filepath = cursor.getString(cursor.getColumnIndex(filePath[0]));
							}
						}
						// Reached only when the lookup did not throw, so the photo marker appears
						// only with a resolved path; on an exception, filepath keeps its earlier
						// value.
						photo_selected.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null)
							cursor.close();
					}

				}
				break;
			// Same file-URI split as for images, but non-file URIs always go through a MediaStore
			// query, with no API-level branch.
			case RECORD_CODE:
				if (data != null) {
					Uri uri = data.getData();
					try {
						String[] filePath = { MediaStore.Audio.Media.DATA };
						if (uri != null && data.getData().toString().startsWith("file:///")) {
							String[] array = data.getData().toString().split("///");
							audio_url = array[1];
						} else {
							cursor = cr.query(uri, filePath, null, null, null);
							cursor.moveToFirst();
							audio_url = cursor.getString(cursor.getColumnIndex(filePath[0]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					audio_selected.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The media panel, the emoji panel and record mode exclude one another: opening one closes the
	 * others, and the isMediaShow, isEmojiShow and isRecord flags mirror what is visible.
	 */
	private void setListeners() {
		send_btn.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				sendMsg();
			}
		});
		input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				media_layout.setVisibility(View.GONE);
				isMediaShow = false;
				emoji_layout.setVisibility(View.GONE);
				isEmojiShow = false;
			}
		});
		// sendMsg disables send_btn while a post is in flight, so checking isEnabled keeps the
		// keyboard's send action from posting twice; returning false leaves the default editor
		// handling in place.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND && send_btn.isEnabled()) {
					sendMsg();
				}
				return false;
			}
		});
		// Closing the media panel brings the keyboard back. Opening it hides the keyboard and the
		// emoji panel and leaves record mode, restoring the text input and send button.
		show_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMediaShow) {
					Util.showSoftInput(input);
					media_layout.setVisibility(View.GONE);
					isMediaShow = false;
				} else {
					Util.hideSoftInput(input);
					if (isEmojiShow) {
						emoji_layout.setVisibility(View.GONE);
						isEmojiShow = false;
					}
					media_layout.setVisibility(View.VISIBLE);
					if (isRecord) {
						input.setVisibility(View.VISIBLE);
						record_btn.setVisibility(View.GONE);
						reply_emoji.setVisibility(View.VISIBLE);
						send_btn.setVisibility(View.VISIBLE);
						isRecord = false;
					}
					isMediaShow = true;
				}
			}
		});
		// The emoji helper is created lazily the first time the panel opens, and it is bound to
		// emoji_layout and mOnFaceOperateListener.
		reply_emoji.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isEmojiShow) {
					Util.showSoftInput(input);
					emoji_layout.setVisibility(View.GONE);
					isEmojiShow = false;
				} else {
					Util.hideSoftInput(input);
					if (isMediaShow) {
						media_layout.setVisibility(View.GONE);
						isMediaShow = false;
					}
					if (isRecord) {
						input.setVisibility(View.VISIBLE);
						record_btn.setVisibility(View.GONE);
						reply_emoji.setVisibility(View.VISIBLE);
						isRecord = false;
					}
					if (mFaceHelper == null) {
						mFaceHelper = new EmojiSelectFaceHelper(mContext, emoji_layout);
						mFaceHelper.setFaceOperateListener(mOnFaceOperateListener);
					}
					emoji_layout.setVisibility(View.VISIBLE);
					isEmojiShow = true;
				}
			};
		});
		// Stores the clip path and the record time as a string for audio_duration, marks audio as
		// attached, and returns from record mode to text input with the media panel open.
		record_btn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				audio_url = audioPath;
				duration = "" + record_btn.getRecordTime();
				audio_selected.setVisibility(View.VISIBLE);
				media_layout.setVisibility(View.VISIBLE);
				if (isRecord) {
					input.setVisibility(View.VISIBLE);
					record_btn.setVisibility(View.GONE);
					reply_emoji.setVisibility(View.VISIBLE);
					send_btn.setVisibility(View.VISIBLE);
					isRecord = false;
				}
				isMediaShow = true;
			}
		});
		// Only one photo can be attached. With none attached, the camera starts straight away;
		// otherwise a dialog asks whether to replace it, and the replacement is captured to a new
		// imgPath named with a timestamp to the second.
		camera_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isEmpty(filepath)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					imgPath = StorageUtils.getPath(BaseApplication.getInstance()) + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
					startActivityForResultByChild(intent, IMAGE_CAPTURE_CODE);
				} else {
					MMAlert.showAlert(mContext, "您一次只能发送一张图片，是否替换图片?", "Warning", new MyPositiveClick(), new MyNegativeClick());
				}
			}

			class MyPositiveClick implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					imgPath = StorageUtils.getPath(BaseApplication.getInstance()) + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
					startActivityForResultByChild(intent, IMAGE_CAPTURE_CODE);
					dialog.dismiss();
				}
			}

			class MyNegativeClick implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
		});
		// With no photo attached, the gallery picker opens; otherwise confirming the dialog clears
		// filepath and hides the marker.
		photo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isEmpty(filepath)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResultByChild(intent, IMAGE_CODE);
				} else {
					MMAlert.showAlert(mContext, "是否删除图片?", "Warning", new MyPositiveClick2(), new MyNegativeClick());
				}
			}

			class MyPositiveClick2 implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					filepath = "";
					photo_selected.setVisibility(View.GONE);
					dialog.dismiss();
				}
			}

			class MyNegativeClick implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}

		});
		// With no clip attached, the bar switches to record mode, hiding input, emoji and send and
		// closing both panels; otherwise confirming the dialog clears audio_url.
		audio_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isEmpty(audio_url)) {
					input.setVisibility(View.GONE);
					record_btn.setVisibility(View.VISIBLE);
					reply_emoji.setVisibility(View.GONE);
					send_btn.setVisibility(View.GONE);
					isRecord = true;
					Util.hideSoftInput(input);
					if (isMediaShow) {
						media_layout.setVisibility(View.GONE);
						isMediaShow = false;
					}
					if (isEmojiShow) {
						emoji_layout.setVisibility(View.GONE);
						isEmojiShow = false;
					}
				} else {
					MMAlert.showAlert(mContext, "是否删除音频文件?", "Warning", new MyPositiveClick3(), new MyNegativeClick());
				}

			}

			class MyPositiveClick3 implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					audio_url = "";
					audio_selected.setVisibility(View.GONE);
					dialog.dismiss();
				}
			}

			class MyNegativeClick implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
		});
		// An attached location can only be removed here; a new fetch happens only once both
		// coordinates are empty.
		location_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isEmpty(cur_lat) && !Util.isEmpty(cur_lng)) {
					MMAlert.showAlert(mContext, "是否删除位置?", "Warning", new MyPositiveClick4(), new MyNegativeClick());
				} else {
					getLocation();
				}
			}

			class MyPositiveClick4 implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					cur_lat = "";
					cur_lng = "";
					address = "";
					location_selected.setVisibility(View.GONE);
					dialog.dismiss();
				}
			}

			class MyNegativeClick implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * On success, the coordinates come from Variable.LAT and Variable.LNG rather than from the
	 * location object, and the address is overwritten only when non-empty, so an earlier address
	 * can remain. On failure, all three values are cleared.
	 */
	private void getLocation() {
		LocationUtil.getLocation(BaseApplication.getInstance(), new CurrentLocationListener() {
			@Override
			public void onReceiveLocationSuccess(BDLocation location) {
				cur_lat = Variable.LAT;
				cur_lng = Variable.LNG;
				location_selected.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(location.getAddrStr())) {
					address = location.getAddrStr();
				}
			}

			@Override
			public void onReceiveLocationFail() {
				showToast("定位失败", 0);
				cur_lat = "";
				cur_lng = "";
				address = "";
				location_selected.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A missing user token leads to the login screen instead of a post. Otherwise send_btn stays
	 * disabled until sendMsgOK or sendMsgFail re-enables it.
	 */
	private void sendMsg() {
		if (Util.isEmpty(Variable.SETTING_USER_TOKEN)) {
			showToast("请先登录", 0);
			Go2Util.goLoginActivity(mContext, sign);
		} else {
			send_btn.setEnabled(false);
			send_url = ConfigureUtils.getUrl(api_data, "replay_message") + "&chatroom_id=" + chatroom_id;
			HashMap<String, Object> params = new HashMap<>();
			String content = input.getText().toString().trim();
			// is_pm is 1 for the private chat and 2 for the public room, the same values
			// onLoadMore uses when reading messages.
			params.put("is_pm", isPrivate ? 1 : 2);
			if (!TextUtils.isEmpty(content)) {
				params.put("message", content);
			}
			// If any of the three location values is set, all three are sent, with empty strings
			// for the missing ones.
			if (!TextUtils.isEmpty(cur_lat) || (!TextUtils.isEmpty(cur_lng)) || !TextUtils.isEmpty(address)) {
				params.put("latitude", cur_lat);
				params.put("longitude", cur_lng);
				params.put("location", address);
			}

			// Attachments go in as File objects under imgs[] and audiofile; audio_duration travels
			// only with an audio file.
			if (!TextUtils.isEmpty(filepath) || !TextUtils.isEmpty(audio_url)) {
				if (!TextUtils.isEmpty(filepath)) {
					params.put("imgs[]", new File(filepath));
				}
				if (!TextUtils.isEmpty(audio_url)) {
					params.put("audiofile", new File(audio_url));
					params.put("audio_duration", duration);
				}
			}
			mDataRequestUtil.post(send_url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String t) {
					sendMsgOK(t);
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					sendMsgFail();
				}
			}, params);
		}
	}

	/**
	 * The button is re-enabled first in every case. Only a response that passes ValidateHelper and
	 * contains "message" clears the composed data, so after any other response the user can retry.
	 * A status of "0" means the message awaits review and "1" means it was posted; JSON errors are
	 * ignored and the refresh and reset still run.
	 */
	private void sendMsgOK(String t) {
		send_btn.setEnabled(true);
		if (ValidateHelper.isValidData(getActivity(), t, false) && !TextUtils.isEmpty(t) && t.contains("message")) {
			try {
				JSONObject obj = new JSONObject(t);
				if (obj != null) {
					String status = obj.getJSONObject("message").getString("status");
					if (TextUtils.equals("0", status)) {
						showToast("发送成功,请等待审核");
					} else if (TextUtils.equals("1", status)) {
						showToast("发送成功");
					}
				}
			} catch (Exception e) {
			}
			refreshChatList(true);
			resetSendData();
		}
	}

	private void sendMsgFail() {
		send_btn.setEnabled(true);
	}

	/**
	 * The emoji text is inserted at the cursor's start position, not appended; deletions are not
	 * handled.
	 */
	EmojiSelectFaceHelper.OnFaceOperateListener mOnFaceOperateListener = new EmojiSelectFaceHelper.OnFaceOperateListener() {

		@Override
		public void onFaceSelected(String spanEmojiStr) {
			final int index = input.getSelectionStart();// 获取光标所在位置
			Editable editable = input.getText();
			editable.insert(index, spanEmojiStr);
		}

		@Override
		public void onFaceDeleted() {

		}
	};
	private EmojiSelectFaceHelper mFaceHelper;
	private MediaPlayer player = null;

	/**
	 * Clears every attachment and closes both panels after a successful send; imgPath keeps its
	 * old value, but only filepath is read when posting.
	 */
	private void resetSendData() {
		input.setText("");
		audio_url = "";
		filepath = "";
		cur_lat = "";
		cur_lng = "";
		address = "";
		duration = "";
		Util.hideSoftInput(input);
		if (isMediaShow) {
			media_layout.setVisibility(View.GONE);
			isMediaShow = false;
		}
		if (isEmojiShow) {
			emoji_layout.setVisibility(View.GONE);
			isEmojiShow = false;
		}
		audio_selected.setVisibility(View.GONE);
		location_selected.setVisibility(View.GONE);
		photo_selected.setVisibility(View.GONE);
	}
	
	/**
	 * Any earlier player is released before a new one is made, so only one clip plays at a time.
	 * The clip is prepared in the background and starts once it is ready; a clip that cannot be
	 * loaded releases the player and throws.
	 */
	private void playRecord(String url, final int position) throws Exception {
		if (!TextUtils.isEmpty(url)) {
			if (player != null) {
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			player.reset();
			try {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(url);
				player.prepareAsync();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				player.release();
				player = null;
				throw e;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				player.release();
				player = null;
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				player.release();
				player = null;
				throw e;
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Only the player that is still current starts, so a prepare callback from a
					// player replaced in the meantime does nothing.
					if (mp == player) {
						player.start();
					}
				}
			});
			// When a clip ends, AudioService is started with state "playing" and mode "live", and
			// the adapter is told the row position.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					Intent intent = new Intent(mContext, AudioService.class);
					intent.putExtra("state", "playing");
					intent.putExtra("mode", "live");
					mContext.startService(intent);
					if (adapter != null) {
						adapter.setPlayState(position);
					}
				}
			});
		}
	}

	/**
	 * STATE_PLAY starts a new clip from msg.obj (the URL) and msg.arg1 (the row). STATE_PLAYING
	 * resumes the current player, or starts the clip if there is none. STATE_PAUSE pauses any
	 * current player. Playback errors are swallowed, so play keeps its previous value.
	 */
	private Handler record_handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_PLAY:
				try {
					String url = msg.obj + "";
					int position = msg.arg1;
					playRecord(url, position);
					play = "play";
				} catch (Exception e) {
				}
				break;
			case STATE_PLAYING:
				if (player != null) {
					player.start();
					play = "playing";
				} else {
					try {
						String url = msg.obj + "";
						int position = msg.arg1;
						playRecord(url, position);
						play = "play";
					} catch (Exception e) {
					}
				}
				break;
			case STATE_PAUSE:
				if (player != null) {
					player.pause();
					play = "pause";
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * isfirst makes the list scroll to its last row only after the first non-empty load;
	 * isSetCompere makes the host header fill only once.
	 */
	private boolean isfirst = true;
	private boolean isSetCompere = true;

	/**
	 * Reads info.chatroom_id from the channel's current topic. In public mode, and only when a
	 * cover view was given, it joins host, dir, filepath and filename into the image URL. It then
	 * starts an immediate refresh, and a parse error is only logged.
	 */
	private void getChatRoomData() {
		String url = ConfigureUtils.getUrl(api_data, "channel_curr_topic") + "&channel_id=" + id;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				if (!Util.isEmpty(t)) {
					try {
						JSONObject obj = new JSONObject(t).getJSONObject("info");
						chatroom_id = JsonUtil.parseJsonBykey(obj, "chatroom_id");
						if (audio_top_bg != null && !isPrivate) {
							JSONObject imgObj = obj.getJSONObject("indexpic_url");
							StringBuilder sb = new StringBuilder();
							sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
							ImageLoaderUtil.loadingImgWithOutAnim(mContext, sb.toString(), audio_top_bg, R.drawable.live_avatar_bg);
						}

						refreshChatList(true);

					} catch (Exception e) {
						LogUtil.e(e.getMessage());
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Which toast appears depends on Util.isConnected.
				if (Util.isConnected()) {
					showToast(R.string.error_connection, 100);
				} else {
					showToast("获取聊天室信息失败");
				}

			}
		});
	}

	/**
	 * Does nothing once polling is stopped. Removing pending MSG_REFRESH first keeps at most one
	 * queued, and a delayed refresh waits REFRESH_TIME: 60000 ms in private mode, 10000 ms
	 * otherwise.
	 */
	private void refreshChatList(boolean isSoon) {
		if (canAutoRefresh) {
			LogUtil.d((isPrivate ? "@主持人" : "聊天室") + "    " + (isSoon ? "立即刷新" : "延时刷新"));
			if (isPrivate && isSetCompere && comperebean != null) {
				ImageLoaderUtil.loadingImg(mContext, comperebean.getIndexpic().getUrl(), compere_header, 100, 100);
				if (!Util.isEmpty(comperebean.getUsername())) {
					compere_name.setText(comperebean.getUsername());
				}
				if (!Util.isEmpty(comperebean.getBrief())) {
					compere_brief.setText(comperebean.getBrief());
				}
				compere_layout.setVisibility(View.VISIBLE);
				isSetCompere = false;
			}
			this.handler.removeMessages(MSG_REFRESH);
			if (isSoon) {
				handler.sendEmptyMessage(MSG_REFRESH);
			} else {
				handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_TIME);
			}
		}
	}

	/**
	 * Each MSG_REFRESH reloads the latest window through onLoadMore with isRefresh false, never a
	 * page of older messages.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH:
				onLoadMore(live_chat_list_layout, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * With isRefresh true, it asks for 5 messages at offset adapter.getCount() and appends them.
	 * With false, it reloads the newest adapter.getCount() messages, or 5 when the list is empty,
	 * and replaces the list. With 12 rows, a timer load sends count=12, and a refresh load sends
	 * count=5&offset=12.
	 */
	@Override
	public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
		if (TextUtils.isEmpty(chatroom_id)) {
			getChatRoomData();
		} else {
			if (isRefresh || adapter == null || adapter.getCount() == 0) {
				// The spinner height scales with screen density: at a density of 2.0, 60 becomes
				// 120 px.
				live_chat_list_layout.showRefreshProgress((int) (60 * Variable.DENSITY));
			}

			url = ConfigureUtils.getUrl(api_data, "get_chatroom_messages") + "&chatroom_id=" + chatroom_id+ "&is_pm=" + (isPrivate ? 1 : 2);
			if (isRefresh) {
				url = url + "&count=" + 5 + "&offset=" + adapter.getCount();
			} else {
				url = url + "&count=" + (adapter.getCount() == 0 ? 5 : adapter.getCount());
			}

			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String t) {
					live_chat_list_layout.stopRefresh();
					if (ValidateHelper.isValidData(mContext, t, false)) {
						// Only timer loads are cached in fdb, keyed by the request URL.
						if (!isRefresh) {
							Util.save(fdb, DBListBean.class, t, url);
						}
						List<LiveInteractiveMessageBean> list = LiveJsonParse.parseInteractiveMessageData(t);
						// Pull-to-refresh stays enabled only while the server returns messages; an
						// empty result turns it off.
						if (list != null && list.size() > 0) {
							if(!isRefresh){
								adapter.clearData();
							}
							adapter.appendData((ArrayList) list);
							live_chat_list_layout.setPullRefreshEnable(true);
						} else {
							live_chat_list_layout.setPullRefreshEnable(false);
						}
						live_chat_list_layout.showData(true);
						if (isfirst && adapter.getCount() > 0) {
							live_chat_list_layout.setSelection(adapter.getCount() - 1);
							isfirst = false;
						}
						live_chat_list_layout.setPullLoadEnable(false);
						// Every outcome, whether success, invalid data or error, calls
						// refreshChatList(false), so polling keeps going after failures until
						// canAutoRefresh is cleared.
						refreshChatList(false);
					} else {
						refreshChatList(false);
						live_chat_list_layout.setPullRefreshEnable(false);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection, 100);
					}
					live_chat_list_layout.stopRefresh();
					// The failure view appears only when there is nothing to show, so existing
					// messages stay visible after a failed poll.
					if (adapter == null || adapter.getCount() == 0) {
						live_chat_list_layout.showFailure();
					}
					refreshChatList(false);
				}
			});
		}
	}

}
