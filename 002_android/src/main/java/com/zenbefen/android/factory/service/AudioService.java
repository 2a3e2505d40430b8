/*
 * Runs one MediaPlayer at a time. A "play" command releases the current player before creating the
 * next one. setState is the only place that sets the static playing flag, writes the preference,
 * broadcasts, and starts or stops the progress Runnable, which runs only while the state is
 * "playing". onBind returns null, so the service can only be started, not bound.
 */
package com.zenbefen.android.factory.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenbefen.android.factory.util.SharedPreferenceService;

/**
 * Plays a live stream in the background with MediaPlayer. Commands come as the "state" extra:
 * "play" (a new "url"), "playing" (resume), "pause". Each change is kept in the preference
 * audio_play_state and broadcast as &lt;package&gt;.media.state ("state": play, playing, pause,
 * stop); while playing, &lt;package&gt;.progress carries "position" and "total" (ms) every second.
 */
public class AudioService extends Service {
	/**
	 * Replaced by the "mode" extra of any command that carries one.
	 */
	public static String MODE = "live";
	public static boolean playing;

	private MediaPlayer mPlayer;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each run reposts itself after a second; setState removes it on every change.
	 */
	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(getPackageName() + ".progress");
			intent.putExtra("position", (long) mPlayer.getCurrentPosition());
			intent.putExtra("total", (long) mPlayer.getDuration());
			sendBroadcast(intent);
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("mode")) {
				MODE = intent.getStringExtra("mode");
			}
			String state = intent.getStringExtra("state");
			if ("play".equals(state)) {
				play(intent.getStringExtra("url"));
			} else if ("playing".equals(state) && mPlayer != null) {
				mPlayer.start();
				setState("playing");
			} else if ("pause".equals(state) && mPlayer != null) {
				mPlayer.pause();
				setState("pause");
			}
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	private void play(String url) {
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(mp -> {
			mp.start();
			setState("playing");
		});
		// Returning true from the error listener keeps MediaPlayer from also calling the
		// completion listener.
		mPlayer.setOnCompletionListener(mp -> setState("stop"));
		mPlayer.setOnErrorListener((mp, what, extra) -> {
			setState("stop");
			return true;
		});
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
			// "play" means preparing; the prepared listener then starts playback and moves the
			// state to "playing".
			setState("play");
		} catch (Exception e) {
			setState("stop");
		}
	}

	private void setState(String state) {
		// Both "play" and "playing" set the flag.
		playing = "play".equals(state) || "playing".equals(state);
		SharedPreferenceService.getInstance(this).put("audio_play_state", state);
		Intent intent = new Intent(getPackageName() + ".media.state");
		intent.putExtra("state", state);
		sendBroadcast(intent);
		// Removing before posting keeps at most one progress chain running.
		mHandler.removeCallbacks(mProgress);
		if ("playing".equals(state)) {
			mHandler.post(mProgress);
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		// Releasing first, then setState, which also removes the progress Runnable.
		setState("stop");
		super.onDestroy();
	}
}
