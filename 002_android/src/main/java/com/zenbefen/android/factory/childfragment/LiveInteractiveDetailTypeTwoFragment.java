/*
 * Loads the topic of one live show by its id and fills the detail layout with it. The host found
 * in the answer is stored in the static comperebean field of LiveInteractiveChatTypeTwoFragment.
 * The view is inflated and the first request sent only on the first onCreateView of an instance. A
 * failed request shows the failure layout; clicking it hides that layout, shows the loading layout
 * and requests again.
 */
package com.zenbefen.android.factory.childfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.LiveInteractiveCompereBean;
import com.zenbefen.android.factory.util.ConfigureUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 直播主题: the topic of the channel's live show (title, time, host, text). Its host becomes
 * the one shown above the host chat.
 */
public class LiveInteractiveDetailTypeTwoFragment extends BaseFragment {
	private String id;

	public LiveInteractiveDetailTypeTwoFragment() {
	}

	/**
	 * module_data is inherited from BaseFragment; id is the topic id appended to the request URL.
	 */
	public LiveInteractiveDetailTypeTwoFragment(Map<String, String> module_data, String id) {
		this.module_data = module_data;
		this.id = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContentView outlives the call, so coming back to this tab reuses the filled view and
		// sends no new request.
		if (mContentView == null) {
			mContentView = mLayoutInflater.inflate(R.layout.live_interactive_detail, null);
			initBaseViews();
			mLoadingFailureLayout.setOnClickListener(v -> {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getTopic();
			});
			getTopic();
		}
		// A kept view may still hang on its old container; it is detached first, because Android
		// refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	private void getTopic() {
		// For example, id 12 gives the configured live_interactive_topic address followed by
		// &topic_id=12.
		String url = ConfigureUtils.getUrl(api_data, "live_interactive_topic") + "&topic_id=" + id;
		mDataRequestUtil.request(url, response -> {
			mRequestLayout.setVisibility(View.GONE);
			TextView title = (TextView) mContentView.findViewById(R.id.detail_title);
			try {
				JSONObject topic = new JSONObject(response);
				// getString throws when "title" is missing, so such an answer goes to the catch
				// and shows the no-topic text, leaving the later fields untouched.
				title.setText(topic.getString("title"));
				setText(R.id.detail_time, topic.optString("start_time") + " - " + topic.optString("end_time"));
				setText(R.id.detail_brief, topic.optString("brief"));
				JSONObject compere = topic.optJSONObject("compere");
				// Without a compere object, both the host line and the static host bean keep what
				// they had before.
				if (compere != null) {
					setText(R.id.detail_compere, getString(R.string.live_compere, compere.optString("username")));
					LiveInteractiveChatTypeTwoFragment.comperebean = new LiveInteractiveCompereBean(compere.optString("username"),
							compere.optString("brief"), compere.optString("avatar"));
				}
			} catch (JSONException e) {
				// no topic: the server's error body, or no answer
				title.setText(R.string.live_no_topic);
			}
		}, error -> {
			// A network error clears the spinner and offers the retry layout.
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		});
	}

	private void setText(int id, String text) {
		((TextView) mContentView.findViewById(id)).setText(text);
	}
}
