/*
 * Requests the notices of one live topic and lists each as two lines: the title, then the time and
 * the content. The view is inflated and the first request sent only on the first onCreateView. A
 * failed request shows the failure layout, and clicking it runs the request again.
 */
package com.zenbefen.android.factory.childfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Tab 公告: the notices of the channel's live show, each with its title, time and text. */
public class LiveInteractiveNoticeFragment extends BaseFragment {
	private String id;

	public LiveInteractiveNoticeFragment() {
	}

	public LiveInteractiveNoticeFragment(Map<String, String> module_data, String id) {
		this.module_data = module_data;
		this.id = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across calls, so a return to the tab shows the same list without
		// reloading.
		if (mContentView == null) {
			mContentView = mLayoutInflater.inflate(R.layout.live_interactive_notice, null);
			initBaseViews();
			mLoadingFailureLayout.setOnClickListener(v -> {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getNotices();
			});
			getNotices();
		}
		// A kept view still attached to its former container is detached before it is handed back.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	private void getNotices() {
		String url = ConfigureUtils.getUrl(api_data, "live_interactive_notice") + "&topic_id=" + id;
		mDataRequestUtil.request(url, response -> {
			mRequestLayout.setVisibility(View.GONE);
			// rows is built afresh on each answer and the adapter is replaced, so a retry never
			// appends to older rows.
			List<Map<String, String>> rows = new ArrayList<>();
			try {
				// If the answer is not a JSON array, rows stays empty. If item i is not an object,
				// rows 0 to i-1 are kept and shown.
				JSONArray notices = new JSONArray(response);
				for (int i = 0; i < notices.length(); i++) {
					JSONObject notice = notices.getJSONObject(i);
					Map<String, String> row = new HashMap<>();
					row.put("title", notice.optString("title"));
					// For example, create_time "10:00" and content "Start" give "10:00  Start",
					// with two spaces between them.
					row.put("text", notice.optString("create_time") + "  " + notice.optString("content"));
					rows.add(row);
				}
			} catch (JSONException e) {
				// no notices: the server's error body, or no answer
			}
			ListView list = (ListView) mContentView.findViewById(R.id.notice_list);
			// With no rows, the list shows notice_empty in its place.
			list.setEmptyView(mContentView.findViewById(R.id.notice_empty));
			list.setAdapter(new SimpleAdapter(mContext, rows, android.R.layout.simple_list_item_2,
					new String[] { "title", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		}, error -> {
			// A network error hides the spinner and shows the failure layout, whose click retries.
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		});
	}
}
