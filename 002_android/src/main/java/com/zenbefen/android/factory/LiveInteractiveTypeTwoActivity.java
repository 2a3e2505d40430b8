package com.zenbefen.android.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.childfragment.LiveInteractiveAudioTypeTwoFragment;
import com.zenbefen.android.factory.childfragment.LiveInteractiveVideoTypeTwoFragment;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.util.ConfigureUtils;

import java.util.List;

/**
 * Host of the live screen of the channel "id" (module LiveInteractiveTypeTwo): it asks the server
 * for the channel and shows the audio screen for a radio channel ("is_audio" "1"), the video screen
 * for any other; a channel the server does not know closes it.
 */
public class LiveInteractiveTypeTwoActivity extends BaseActivity {
	private Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String id = bundle.getString("id");
		String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + id;
		mDataRequestUtil.request(url, response -> {
			List<LiveChannelBean> channels = LiveJsonParse.getChannelData(response);
			// An empty list means the server does not know the channel.
			if (channels.isEmpty()) {
				showToast(R.string.live_no_channel, 100);
				finish();
				return;
			}
			// Only the first channel decides, and the fragment gets the activity's extras.
			mFragment = channels.get(0).isAudio() ? new LiveInteractiveAudioTypeTwoFragment(id) : new LiveInteractiveVideoTypeTwoFragment(id);
			mFragment.setArguments(bundle);
			// The answer can arrive after onSaveInstanceState, where commit() would throw.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commitAllowingStateLoss();
		}, error -> {
			showToast(R.string.error_connection, 100);
			finish();
		});
	}

	/** Back from the video screen in landscape returns to portrait first. */
	@Override
	public void goBack() {
		// mFragment is null until the answer arrives, so back takes the default path until then.
		if (mFragment instanceof LiveInteractiveVideoTypeTwoFragment) {
			((LiveInteractiveVideoTypeTwoFragment) mFragment).back();
		} else {
			super.goBack();
		}
	}
}
