package com.zenbefen.android.factory.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sign-in screens. Screens opened on the way through sign-in add themselves to
 * activities, and a finishing sign-in screen closes them all.
 */
public class LoginBaseActivity extends BaseSimpleActivity {

	public static List<Activity> activities = new ArrayList<>();

	@Override
	public void finish() {
		for (Activity activity : activities) {
			if (activity != this) {
				activity.finish();
			}
		}
		activities.clear();
		super.finish();
	}
}
