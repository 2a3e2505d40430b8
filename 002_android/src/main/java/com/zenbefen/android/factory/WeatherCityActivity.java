/*
 * Shows the saved weather cities in a drag-sort list where the user can reorder them, swipe them
 * away or add new ones, and saves the order when the screen pauses. The adapter, the drop and
 * remove listeners, onPause and onActivityResult all read and change the same city_list, so each
 * change to it must be followed by a notifyDataSetChanged for the rows to match. Loading happens
 * once in onCreate, deletions go straight to WeatherProcessor.delCity, and the full list is
 * written back through addAllCities in onPause.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.dslv.DragSortController;
import com.zenbefen.android.factory.dslv.DragSortListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;

import java.util.List;

@SuppressLint({ "InflateParams", "NewApi", "ClickableViewAccessibility" })
public class WeatherCityActivity extends BaseSimpleActivity {
	private DragSortListView mListView;
	private CityAdapter adapter;
	private LayoutInflater mInflater;
	private WeatherProcessor weatherProcessor;
	private List<String> city_list;
	private TextView weather_city_tip;
	
	// These public flags are read only by buildController, so changing them has effect only if
	// done before onCreate builds the controller.
	public int dragStartMode = 0;
	public boolean removeEnabled = true;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	private DragSortController mController;

	// The controller starts drags only from the view with id drag_handle in each row, which is the
	// ImageView that getView hides when just one city is left.
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Worked example: with [A, B, C], from 0 and to 2 removes A to give [B, C], then
			// inserts it at index 2 to give [B, C, A].
			if (from != to) {
				String item = adapter.getItem(from);
				// remove(Object) drops the first entry equal to the dragged name, which is the one
				// at from when names are unique.
				city_list.remove(city_list.get(from));
				adapter.insert(item, to);
			}
		}
	};
	
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// The city held in Variable.CITY_NAME and the last remaining city are kept, and
			// notifyDataSetChanged redraws the list so the swiped row is shown again.
			if (city_list.get(which).equals(Variable.CITY_NAME)) {
				showToast(Variable.CITY_NAME + getString(R.string.weather_city_not_delete), 0);
				adapter.notifyDataSetChanged();
			} else if (city_list.size() == 1) {
				showToast(getString(R.string.weather_city_no_data), 0);
				adapter.notifyDataSetChanged();
			} else {
				int res = weatherProcessor.delCity(city_list.get(which));
				// The local list changes only when delCity returns 1, so the row stays on screen
				// if the stored delete did not succeed.
				if (res == 1) {
					city_list.remove(city_list.get(which));
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		// Strip the surrounding brackets from the list's string form
		String str = city_list.toString().substring(1,city_list.toString().length()-1);
		// For a list of A and B, toString gives [A, B], so addAllCities receives A, B; an empty
		// list gives an empty string.
		weatherProcessor.addAllCities(str);
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_layout);
		
		weatherProcessor = new WeatherProcessor();
		city_list = weatherProcessor.getAllCities();
		
		// With at most one stored city, the list is replaced by getCustomerCities.
		if(city_list.size() <= 1){
			city_list = weatherProcessor.getCustomerCities();
		}
		
		// mInflater must be set before the adapter is attached, because getView inflates rows with
		// it.
		this.mInflater = this.mLayoutInflater;
		this.mListView = (DragSortListView) this.findViewById(R.id.listView2);
		weather_city_tip = (TextView)findViewById(R.id.weather_city_tip);
		
		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(dragEnabled);
		mListView.setDropListener(onDrop);
		mListView.setRemoveListener(onRemove);
		
		adapter = new CityAdapter();
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.weather_city_manager));
		actionBar.setTitleColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
		actionBar.addMenu(1, R.drawable.navbar_icon_add_selector);
	}

	@Override
	public void onMenuClick(int mid, View view) {
		// Menu id 1 is the add button created in initActionBar, and -2 is handled as the
		// navigation back action.
		if (1 == mid) {
			Go2Util.startDetailActivityForResult(mContext, sign,
					"WeatherAddCity", null, null, 0);
		}
		
		if(mid == -2){
			back();
		}
	}
	
	private void back(){
		// RESULT_OK is set before finish so the calling screen receives it, and the transition
		// override comes after finish to animate the exit.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event is handled; other keys return false without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return false;
	}

	@Override
	protected void left2Right() {

	}

	@Override
	protected void right2Left() {

	}

	private class CityAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return city_list.size();
		}

		@Override
		public String getItem(int position) {
			return city_list.get(position);
		}

		public void insert(String item, int position) {
			city_list.add(position, item);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weather_city_item_layout2, null);
				holder.mCityName = (TextView) convertView.findViewById(R.id.city_name);
				holder.mDragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mCityName.setText(city_list.get(position));
			
			// weather_city_tip belongs to the activity, not the row, so each row render sets it;
			// one city hides both the tip and the drag handle.
			if(getCount() == 1){
				holder.mDragHandle.setVisibility(View.GONE);
				weather_city_tip.setVisibility(View.GONE);
			}else{
				holder.mDragHandle.setVisibility(View.VISIBLE);
				weather_city_tip.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView mCityName;
			ImageView mDragHandle;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any request that returns RESULT_OK appends the city_name extra to the end of the list.
		if (resultCode == RESULT_OK) {
			String city_name = data.getStringExtra("city_name");
			city_list.add(city_name);
			adapter.notifyDataSetChanged();
			showToast(getString(R.string.weather_city_add_success), 102);
		}
	}
}
