package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;

import java.util.List;

/**
 * The rows of the indexed city list. Its sections are the initials # and A to Z (names sorted by
 * initial): a section leads to its first city, or to that of the nearest section above it.
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer {
	private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String[] SECTION_NAMES = SECTIONS.split("(?!^)");

	private final LayoutInflater mInflater;
	private final List<String> mList;

	public CityAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weather_city_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.city_name)).setText(mList.get(position));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return SECTION_NAMES;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int s = Math.min(section, SECTIONS.length() - 1); s > 0; s--) {
			for (int i = 0; i < mList.size(); i++) {
				if (StringMatcher.match(mList.get(i), SECTION_NAMES[s], StringMatcher.START)) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		String initials = StringMatcher.initials(mList.get(position));
		return initials.isEmpty() ? 0 : Math.max(0, SECTIONS.indexOf(initials.charAt(0)));
	}
}
