package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.LiveProgramBean;
import com.zenbefen.android.factory.ui.views.stickylistheaders.StickyListHeadersAdapter;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;

/** The programme guide: one row per programme (start time and theme), grouped under its date; the selected one is marked. */
public class LiveInteractiveProgramTypeTwoAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private final Context mContext;
	private final ArrayList<LiveProgramBean> items = new ArrayList<>();
	private int selected = -1;

	public LiveInteractiveProgramTypeTwoAdapter(Context context) {
		mContext = context;
	}

	public void appendData(ArrayList<LiveProgramBean> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public List<LiveProgramBean> getItems() {
		return items;
	}

	public void setSelectedItem(int position) {
		selected = position;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView != null ? (TextView) convertView : newText(Color.WHITE);
		LiveProgramBean bean = items.get(position);
		row.setText(bean.getStart_time() + "    " + bean.getTheme());
		row.setSelected(position == selected);
		row.setTextColor(position == selected ? Color.parseColor("#e0383e") : Color.DKGRAY);
		return row;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header = convertView != null ? (TextView) convertView : newText(Color.parseColor("#eeeeee"));
		header.setText(items.get(position).getDates());
		return header;
	}

	@Override
	public long getHeaderId(int position) {
		return items.get(position).getDates().hashCode();
	}

	private TextView newText(int background) {
		TextView text = new TextView(mContext);
		text.setBackgroundColor(background);
		text.setPadding(Util.toDip(12), Util.toDip(10), Util.toDip(12), Util.toDip(10));
		return text;
	}
}
