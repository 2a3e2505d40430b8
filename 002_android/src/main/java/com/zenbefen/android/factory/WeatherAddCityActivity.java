/*
 * Lets the user pick a city to add for weather. It requests the city list from the weather city
 * URL and shows it in an indexable list, while a copy is filtered in the search box as the user
 * types. Text changes are posted through a Handler to SortAdapter's filter, which matches the
 * upper-cased query anywhere in each name. A city chosen from either list goes through checkCity,
 * which asks WeatherProcessor to add it and returns the name as the result on success. A failed
 * request shows a retry layout.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.adapter.CityAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.ui.views.indexlist.IndexableListView;
import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.util.json.JsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WeatherAddCityActivity extends BaseSimpleActivity {

	private IndexableListView mListView;
	private AutoCompleteTextView autoCompleteTextView;
	private LayoutInflater mInflater;
	private SortAdapter sortAdapter;
	private List<String> city_list;

	/**
	 * Bound to the thread that created the activity. Each message carries the current search text,
	 * which is applied only once data has loaded and sortAdapter exists.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CharSequence text = (CharSequence) msg.obj;
			if (null != sortAdapter) {
				sortAdapter.getFilter().filter(text);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_add_city_layout);
		initBaseViews();
		initView();
		setListener();
		// An empty keyword requests the full city list.
		loadData("");
	}

	private void initView() {
		mInflater = mLayoutInflater;
		mListView = (IndexableListView) findViewById(R.id.listView);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.weather_add_city_title));
	}

	private void setListener() {
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Message msg = new Message();
				msg.obj = s;
				handler.sendMessage(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The main list always shows the full city_list, so its position maps straight
				// onto that list.
				checkCity(city_list.get(position));
			}
		});
	}

	private void loadData(final String keywords) {
		try {
			// Keywords are URL-encoded as UTF-8 before going into the URL; any exception thrown
			// here is caught and ignored.
			String url = ConfigureUtils.getWeatherCityUrl(URLEncoder.encode(
					keywords, "utf-8"));
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					setAdapter(response);
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					// Tapping the failure layout retries with an empty keyword, not the original
					// one.
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData("");
						}
					});
				}
			});
		} catch (Exception e) {
		}
	}

	private void setAdapter(String value) {
		// Both adapters start from the same list object; SortAdapter later points its own field at
		// filtered lists, which leaves this one unchanged.
		city_list = JsonUtil.getCityNameList(value);
		mListView.setAdapter(new CityAdapter(mContext, city_list));
		sortAdapter = new SortAdapter(city_list);
		autoCompleteTextView.setAdapter(sortAdapter);
	}

	private void checkCity(String city_name) {
		int res = new WeatherProcessor().addCity(city_name);
		// A result of 1 means the city was added, -1 means it is already present, and any other
		// value is a failure.
		if (res == 1) {
			Intent intent = new Intent();
			intent.putExtra("city_name", city_name);
			setResult(RESULT_OK, intent);
			finish();
		} else if (res == -1) {
			showToast(getString(R.string.weather_add_city_exist),
					Toast.LENGTH_SHORT);
		} else {
			showToast(getString(R.string.weather_add_city_fail),
					Toast.LENGTH_SHORT);
		}
	}

	private class SortAdapter extends BaseAdapter implements Filterable {
		/**
		 * Starts as the full list and is replaced by each filter result.
		 */
		private List<String> city_list;
		private SortFilter sortFilter;

		public SortAdapter(List<String> list) {
			city_list = list;
		}

		@Override
		public int getCount() {
			return city_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.weather_city_item_layout, null);
				holder.mCityName = (TextView) convertView
						.findViewById(R.id.city_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mCityName.setText(city_list.get(position));
			// A new listener is set on every bind and captures this position in the current
			// filtered list, so tapping a suggestion adds the name shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkCity(city_list.get(position));
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView mCityName;
		}

		@Override
		public Filter getFilter() {
			// The filter is made once and keeps city_list as it is when first requested, normally
			// the full list. Later queries therefore search all cities, not the previous result.
			if (null == sortFilter) {
				sortFilter = new SortFilter(city_list);
			}
			return sortFilter;
		}

		private class SortFilter extends Filter {
			private List<String> original;

			public SortFilter(List<String> list) {
				this.original = list;
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null or empty query restores the whole original list.
				if (null == constraint || constraint.length() == 0) {
					results.values = original;
					results.count = original.size();
					return results;
				} else {
					List<String> mList = new ArrayList<String>();
					for (String s : original) {
						// The query is upper-cased before matching, and it may match anywhere in
						// the name.
						if (StringMatcher.match(s,
								constraint.toString().toUpperCase(),
								StringMatcher.ANYWHERE)) {
							mList.add(s);
						}
					}
					results.values = mList;
					results.count = mList.size();
					return results;
				}
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread; swapping the list and notifying redraws the suggestions.
				city_list = (List<String>) results.values;
				notifyDataSetChanged();
			}
		}
	}
}
