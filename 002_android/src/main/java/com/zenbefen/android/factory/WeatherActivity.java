/*
 * Hosts a WeatherFragment that fills the screen. Its arguments come from the intent's "extra"
 * bundle plus the sign of the module whose ui is "Weather" in ConfigureUtils.module_list_local.
 * Both onCreate and onNewIntent rebuild the fragment and replace it. dispatchTouchEvent watches
 * every touch and turns near-horizontal swipes into fragment page moves, while each event still
 * goes through normal dispatch.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;

import java.util.Map;

public class WeatherActivity extends BaseActivity implements HomeEvent {

	private Bundle bundle;
	private WeatherFragment mFragment;
	/**
	 * Start point (x1, y1) and end point (x2, y2) of the latest touch, used to classify a swipe.
	 */
	int x1 = 0;
	int y1 = 0;
	int x2 = 0;
	int y2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getModuleData();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getModuleData();
	}

	private void getModuleData() {
		// The same "extra" bundle is reused, or a new one made when the screen was started without
		// it, and the Weather module sign is added to it before it is passed to the fragment.
		bundle = getIntent().getBundleExtra("extra");
		// Stops at the first entry whose ui is "Weather". With no match, no sign is added and a
		// missing bundle stays null, so gotoChild does nothing.
		for(Map<String, String > data : ConfigureUtils.module_list_local){
			if(TextUtils.equals("Weather", data.get("ui"))){
				sign = data.get("sign");
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putString("sign", sign);
				break;
			}
		}
		gotoChild(bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				goBack();
			}
			break;
		}
		// The key is reported as not handled, even after goBack has run.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = (int) ev.getX();
			y1 = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();
			int absy = Math.abs(y1 - y2);
			int absx = Math.abs(x1 - x2);

			int angle = 15;
			double radians = Math.toRadians(angle);
			// horizontal swipe within 15 degrees of the x axis
			if (absx > Variable.LEFT_RIGHT_DISTANCE && mFragment != null) {
				// tan(15°) is about 0.268. For absx 200, absy 40 gives 0.2 and counts as a swipe,
				// while absy 60 gives 0.3 and is ignored. A finger moving right to left (x1 > x2)
				// calls right2Left.
				if ((double) absy / absx < Math.tan(radians)) {
					if (x1 > x2) {
						mFragment.right2Left();
					} else {
						mFragment.left2Right();
					}
				}

			}
			break;
		}
		// Swipe detection never consumes the event, so child views still receive it.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void left2Right() {
	}

	@Override
	public void rightClick() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean isMenuOpen() {
		return false;
	}

	@Override
	public void toHome() {
		goBack();
	}

	@Override
	public void gotoChild(Bundle bundle) {
		if (bundle != null) {
			// A new fragment is made on each call and replaces whatever occupies the content view.
			// commitAllowingStateLoss lets this run even after state was saved, but the change may
			// then be lost on restore.
			mFragment = new WeatherFragment();
			if (mFragment == null) {
				showToast(getString(R.string.no_module), 100);
				goBack();
			} else {
				mFragment.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(android.R.id.content,mFragment);
				ft.commitAllowingStateLoss();
			}
		}
	}
}
