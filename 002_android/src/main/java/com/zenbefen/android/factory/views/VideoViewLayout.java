package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * The video player of the live screen, around Android's VideoView: the channel's picture until the
 * stream is ready, the programme name, a full-screen button in portrait, back and share in landscape.
 * In portrait it is the given width at the channel's ratio; in landscape it fills its parent.
 */
public class VideoViewLayout extends FrameLayout {

	public interface VideoLayoutListener {
		void loadVideoUrl(String url);

		void fullScreen();

		void back();

		void comment();

		void finish();

		void share();
	}

	private final VideoView mVideoView;
	private final ImageView mLogo;
	private final TextView mProgramName, mFullScreen, mBack, mShare;
	private VideoLayoutListener mListener;
	private int mRatioWidth = 4, mRatioHeight = 3, mWidth;
	private String mUrl;

	public VideoViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(context);
		// Added first so it is drawn below everything else; the logo and the texts added after it
		// cover it.
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mLogo = new ImageView(context);
		mLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Added after the video so the channel's picture hides it until the stream is prepared.
		addView(mLogo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgramName = addText("", Gravity.BOTTOM | Gravity.LEFT);
		mFullScreen = addText("全屏", Gravity.BOTTOM | Gravity.RIGHT);
		mBack = addText("返回", Gravity.TOP | Gravity.LEFT);
		mShare = addText("分享", Gravity.TOP | Gravity.RIGHT);
		// the screen's listener comes once its tabs are built; until then the buttons do nothing
		mFullScreen.setOnClickListener(v -> {
			if (mListener != null) {
				mListener.fullScreen();
			}
		});
		mBack.setOnClickListener(v -> mListener.back());
		mShare.setOnClickListener(v -> mListener.share());
		// The picture goes away once the first stream is ready to play; nothing in this class
		// shows it again.
		mVideoView.setOnPreparedListener(mp -> mLogo.setVisibility(GONE));
		mVideoView.setOnCompletionListener(mp -> {
			if (mListener != null) {
				mListener.finish();
			}
		});
	}

	private TextView addText(String text, int gravity) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setPadding(Util.toDip(10), Util.toDip(8), Util.toDip(10), Util.toDip(8));
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return view;
	}

	/**
	 * mWidth is in pixels. Ratios of zero or less leave the previous ratio in place (4:3 at
	 * first), so the height formulas never divide by zero.
	 */
	public VideoViewLayout setVideoLayoutBaseData(Map<String, String> module_data, int ratioWidth, int ratioHeight, int width) {
		// a channel without a ratio keeps the one it had
		if (ratioWidth > 0 && ratioHeight > 0) {
			mRatioWidth = ratioWidth;
			mRatioHeight = ratioHeight;
		}
		mWidth = width;
		return this;
	}

	public VideoViewLayout setOnVideoLayoutListener(VideoLayoutListener listener) {
		mListener = listener;
		return this;
	}

	/** A live stream has no position to seek to; other videos get the seek controls. */
	public VideoViewLayout setLiveVideoData(boolean isLive, String id) {
		mVideoView.setMediaController(isLive ? null : new MediaController(getContext()));
		return this;
	}

	public VideoViewLayout displayLogo(String url) {
		if (!TextUtils.isEmpty(url)) {
			// The image is requested at the player's portrait size, e.g. width 720 at 4:3 gives
			// 720 * 3 / 4 = 540. A null or empty url leaves the current picture.
			ImageLoaderUtil.loadingImg(getContext(), url, mLogo, mWidth, mWidth * mRatioHeight / mRatioWidth);
		}
		return this;
	}

	public VideoViewLayout setProgramName(String name) {
		mProgramName.setText(name);
		return this;
	}

	public void onOrientationPortrait() {
		// Needs layout params, so the view must already sit in a parent.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = mWidth;
		// Integer division truncates: 1080 wide at 16:9 gives 9720 / 16 = 607.
		params.height = mWidth * mRatioHeight / mRatioWidth;
		setLayoutParams(params);
		mFullScreen.setVisibility(VISIBLE);
		mBack.setVisibility(GONE);
		mShare.setVisibility(GONE);
	}

	public void onOrientationLandscape() {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		setLayoutParams(params);
		mFullScreen.setVisibility(GONE);
		mBack.setVisibility(VISIBLE);
		mShare.setVisibility(VISIBLE);
	}

	public void setVideoUrl(String url) {
		// Kept so that onResume restarts playback only once a stream has been set.
		mUrl = url;
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
	}

	/** The stream of the current rate (the first one given), or the fallback when there is none. */
	public String getCurrentRateUrl(ArrayList<VideoRateBean> channel_stream, String fallback) {
		// Null and empty lists both give the fallback.
		return channel_stream != null && !channel_stream.isEmpty() ? channel_stream.get(0).getM3u8() : fallback;
	}

	public void onResume() {
		if (mUrl != null) {
			mVideoView.start();
		}
	}

	public void onStop() {
		// Pause keeps the position, so onResume continues from there.
		mVideoView.pause();
	}

	public void onDestroy() {
		mVideoView.stopPlayback();
	}
}
