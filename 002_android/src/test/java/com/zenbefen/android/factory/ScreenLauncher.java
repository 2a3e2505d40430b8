/*
 * Runs as a single JUnit test. It reads the screen name from system properties, starts the test
 * server, drops a trailing "Activity" to get the module, and builds the intent through Go2Util
 * from the module's sign and the extra.* properties. For UpdateInfoTypeTwoActivity it first
 * fetches the user's profile and passes the first entry as "bean". It then builds the activity,
 * waits for its requests, and prints every shown non-empty text in view-tree order, plus the
 * latest toast.
 */
package com.zenbefen.android.factory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UserJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one screen in the Robolectric host, as Go2Util would open it, against the stand-in
 * server, and prints the texts it shows. -Dscreen=NameActivity picks the screen; -Dextra.k=v adds
 * k to the "extra" bundle (the sign defaults to that of the config module of the same name).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {

	@Test
	public void launch() throws Exception {
		String screen = System.getProperty("screen");
		if (screen == null) {
			throw new IllegalArgumentException("name the screen: -Dscreen=AstrologyActivity");
		}
		AppHost.startServer();
		// Only a trailing Activity is removed: AstrologyActivity gives Astrology.
		String module = screen.replaceFirst("Activity$", "");
		String sign = ConfigureUtils.getSign(module);
		Map<String, String> params = new HashMap<>();
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("extra.")) {
				// Drops the 6-character "extra." prefix, so -Dextra.id=5 puts id=5 into params.
				params.put(key.substring(6), System.getProperty(key));
			}
		}
		Bundle extra = new Bundle();
		if (screen.equals("UpdateInfoTypeTwoActivity")) {
			// the user centre's part: it hands the editor the signed-in user's profile
			final List<UserBean> profile = new ArrayList<>();
			DataRequestUtil.getInstance(RuntimeEnvironment.getApplication()).request(
					ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member"), response -> {
						try {
							profile.addAll(UserJsonUtil.getSettingList(response));
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
					}, error -> System.out.println("profile: " + error));
			// Waits until the request is answered so that profile is filled before get(0). If the
			// request fails, profile stays empty and get(0) throws IndexOutOfBoundsException.
			AppHost.settle();
			extra.putSerializable("bean", profile.get(0));
		}
		Intent intent = Go2Util.getIntent(RuntimeEnvironment.getApplication(),
				Go2Util.join(sign, module, params), extra);
		if (intent == null) {
			throw new IllegalArgumentException("no activity com.zenbefen.android.factory." + screen);
		}
		// The class is taken from the intent's component, so the screen built is the one Go2Util
		// resolved.
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
				intent).setup().get();
		// Settles the screen's own requests first, then idles once more to run work that their
		// answers posted.
		AppHost.settle();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + screen + " " + intent.getBundleExtra("extra"));
		print(activity.getWindow().getDecorView());
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view) {
		// A hidden view's whole subtree is skipped, since isShown is false for the children of a
		// hidden parent.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents are printed as
		// well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
