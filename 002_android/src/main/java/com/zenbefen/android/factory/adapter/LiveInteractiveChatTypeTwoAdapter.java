package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.LiveInteractiveMessageBean;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The chat messages, oldest first. A tap on a message's clip asks the handler to play it, to
 * pause it while it plays, or to go on with it while it is paused (what = the fragment's
 * STATE_PLAY / STATE_PAUSE / STATE_PLAYING, obj = clip url, arg1 = row).
 */
public class LiveInteractiveChatTypeTwoAdapter extends BaseAdapter {
	// the chat fragment's STATE_PLAY, STATE_PLAYING and STATE_PAUSE
	private static final int STATE_PLAY = 0x00;
	private static final int STATE_PLAYING = 0x01;
	private static final int STATE_PAUSE = 0x02;
	private final Context mContext;
	private final Handler handler;
	private final ArrayList<LiveInteractiveMessageBean> items = new ArrayList<>();
	private String playingUrl; // the clip started last, null once it has finished
	private int playingRow = -1; // the row it was started from
	private boolean paused;

	public LiveInteractiveChatTypeTwoAdapter(Context context, Handler handler, String sign) {
		this.mContext = context;
		this.handler = handler;
	}

	/** Adds the messages not in the list yet and keeps the list in the order they were written. */
	public void appendData(ArrayList<LiveInteractiveMessageBean> list) {
		for (LiveInteractiveMessageBean bean : list) {
			if (indexOf(bean.getId()) < 0) {
				items.add(bean);
			}
		}
		Collections.sort(items, new Comparator<LiveInteractiveMessageBean>() {
			@Override
			public int compare(LiveInteractiveMessageBean a, LiveInteractiveMessageBean b) {
				return Integer.compare(a.getId(), b.getId());
			}
		});
		notifyDataSetChanged();
	}

	private int indexOf(int id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	/** The clip started from this row has finished. */
	public void setPlayState(int position) {
		if (position == playingRow) {
			playingUrl = null;
			playingRow = -1;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.live_interactive_chat_item, parent, false);
		final LiveInteractiveMessageBean bean = items.get(position);
		((TextView) view.findViewById(R.id.chat_item_name)).setText(bean.getUser_name());
		((TextView) view.findViewById(R.id.chat_item_time)).setText(bean.getCreate_time());
		show((TextView) view.findViewById(R.id.chat_item_text), bean.getMessage());
		show((TextView) view.findViewById(R.id.chat_item_location), TextUtils.isEmpty(bean.getLocation()) ? null : mContext.getString(R.string.chat_location, bean.getLocation()));
		ImageView img = (ImageView) view.findViewById(R.id.chat_item_img);
		img.setVisibility(TextUtils.isEmpty(bean.getImg_url()) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(bean.getImg_url())) {
			ImageLoaderUtil.loadingImg(mContext, bean.getImg_url(), img, 200, 200);
		}
		final String url = bean.getAudio_url();
		boolean playing = url != null && url.equals(playingUrl) && !paused;
		TextView audio = (TextView) view.findViewById(R.id.chat_item_audio);
		show(audio, TextUtils.isEmpty(url) ? null : mContext.getString(playing ? R.string.chat_audio_pause : R.string.chat_audio_play, bean.getAudio_duration()));
		audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int what;
				if (!url.equals(playingUrl)) {
					what = STATE_PLAY;
					playingUrl = url;
					playingRow = position;
					paused = false;
				} else {
					what = paused ? STATE_PLAYING : STATE_PAUSE;
					paused = !paused;
				}
				handler.obtainMessage(what, playingRow, 0, url).sendToTarget();
				notifyDataSetChanged();
			}
		});
		return view;
	}

	private static void show(TextView view, String text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
