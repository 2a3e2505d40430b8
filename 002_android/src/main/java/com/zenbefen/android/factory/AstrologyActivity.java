/*
 * Shows a grid of twelve constellation entries with images and lets the user pick one, returning
 * its position and name as the activity result. The highlighted entry comes from the last saved
 * pick, read through FinalDb with the key GET_ASTROLOGY_URL. When nothing is saved, it comes from
 * today's date via AstrologyUtil. A pick is saved as a string, so the next launch reads it back
 * with Integer.parseInt. Touch events that no view consumes close the screen, and finish removes
 * the closing animation.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.util.AstrologyUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.util.Date;

import net.tsz.afinal.db.FinalDb;

public class AstrologyActivity extends Activity {

	/**
	 * Passed to Util.find and Util.save as the lookup value for the saved constellation position.
	 */
	public static final String GET_ASTROLOGY_URL = "getAstrology";

	private GridView mGridView;
	private String[] names = null;
	private int[] imgs = null;
	private int[] activeImgs = null;
	/**
	 * Position of the highlighted entry; getView draws activeImgs for it and imgs for every other
	 * position.
	 */
	private int index;
	private Context mContext;
	private FinalDb fdb;
	private DBListBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.astrology_layout);
		mContext = this;
		try {
			// If creation throws, the error is only printed, and fdb stays null when it is passed
			// on to Util.find below.
			fdb = FinalDb.create(this, Variable.DATABASE_NAME,
					Variable.IS_DEBUG, Variable.DATABASE_VERSION,
					new FinalDb.DbUpdateListener() {

						// Upgrades leave the schema unchanged; no migration runs between versions.
						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion,
								int newVersion) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// resources are only available once the activity is attached
		names = new String[] { getString(R.string.weather_agr),
				getString(R.string.weather_psc),
				getString(R.string.weather_ari),
				getString(R.string.weather_tau),
				getString(R.string.weather_gem),
				getString(R.string.weather_cnc),
				getString(R.string.weather_leo),
				getString(R.string.weather_vir),
				getString(R.string.weather_lib),
				getString(R.string.weather_sco),
				getString(R.string.weather_sgr),
				getString(R.string.weather_cap) };
		// Must stay parallel to names and activeImgs: getView reads all three arrays at the same
		// position.
		imgs = new int[] { R.drawable.weather_astrology_custom_1_2x,
				R.drawable.weather_astrology_custom_2_2x,
				R.drawable.weather_astrology_custom_3_2x,
				R.drawable.weather_astrology_custom_4_2x,
				R.drawable.weather_astrology_custom_5_2x,
				R.drawable.weather_astrology_custom_6_2x,
				R.drawable.weather_astrology_custom_7_2x,
				R.drawable.weather_astrology_custom_8_2x,
				R.drawable.weather_astrology_custom_9_2x,
				R.drawable.weather_astrology_custom_10_2x,
				R.drawable.weather_astrology_custom_11_2x,
				R.drawable.weather_astrology_custom_12_2x };
		// Highlighted variants, shown only for the entry at index.
		activeImgs = new int[] { R.drawable.weather_astrology_custom_1_active_2x,
				R.drawable.weather_astrology_custom_2_active_2x,
				R.drawable.weather_astrology_custom_3_active_2x,
				R.drawable.weather_astrology_custom_4_active_2x,
				R.drawable.weather_astrology_custom_5_active_2x,
				R.drawable.weather_astrology_custom_6_active_2x,
				R.drawable.weather_astrology_custom_7_active_2x,
				R.drawable.weather_astrology_custom_8_active_2x,
				R.drawable.weather_astrology_custom_9_active_2x,
				R.drawable.weather_astrology_custom_10_active_2x,
				R.drawable.weather_astrology_custom_11_active_2x,
				R.drawable.weather_astrology_custom_12_active_2x };
		// Stretches the window to the full display width before the grid is bound.
		setLayoutparams();
		mGridView = (GridView) findViewById(R.id.grid);
		bean = (DBListBean) Util.find(fdb, DBListBean.class, GET_ASTROLOGY_URL);
		if (bean != null) {
			// The saved string is the position written by the click handler, for example "3" for
			// the fourth entry; parseInt throws on a non-numeric value.
			index = Integer.parseInt(bean.getData());
		} else {
			// getView only compares index with positions, so a value outside 0..11 just leaves no
			// entry highlighted.
			index = AstrologyUtil.getConstellation(new Date(System
					.currentTimeMillis()));
		}
		setAdapter();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the position as text, so position 4 becomes "4", which onCreate parses
				// back on the next launch.
				Util.save(fdb, DBListBean.class, position + "", GET_ASTROLOGY_URL);
				// Reuses the launching intent as the result, adding the chosen position and its
				// displayed name.
				Intent intent = getIntent();
				intent.putExtra("index", position);
				intent.putExtra("value", names[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private void setAdapter() {
		mGridView.setAdapter(new BaseAdapter() {

			@Override
			public Object getItem(int position) {
				// Items are identified only by position, so no item object is returned.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Recycled rows are reused as they are; the image and text are always reset below,
				// so nothing stale from an earlier position remains.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.pop_window_item, null);
				}
				ImageView img = (ImageView) convertView
						.findViewById(R.id.item_img);
				TextView name = (TextView) convertView
						.findViewById(R.id.item_name);
				if (position == index) {
					ThemeUtil.setImageResource(mContext, img, activeImgs[position]);
				} else {
					ThemeUtil.setImageResource(mContext, img, imgs[position]);
				}
				name.setText(names[position]);
				return convertView;
			}

			@Override
			public int getCount() {
				// The count follows names, so imgs and activeImgs need at least as many entries or
				// getView goes out of bounds.
				return names.length;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called for touches that no view in the window consumed; it closes without setting a
		// result, so the caller receives RESULT_CANCELED.
		finish();
		return true;
	}

	private void setLayoutparams() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width changes; the window keeps its own height setting.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}

	@Override
	public void finish() {
		super.finish();
		// Zero for both animations, so the screen closes without a transition.
		overridePendingTransition(0, 0);
	}
}
