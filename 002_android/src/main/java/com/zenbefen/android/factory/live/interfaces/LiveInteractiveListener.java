package com.zenbefen.android.factory.live.interfaces;

import com.zenbefen.android.factory.bean.VideoRateBean;

import java.util.ArrayList;

/** What the programme list asks of the player screen when a programme is picked. */
public interface LiveInteractiveListener {
	/**
	 * name is the picked programme's, shown by the player screen.
	 */
	void setProgramText(String name);

	void loadVideoHandler(String url, ArrayList<VideoRateBean> channel_stream);
}
