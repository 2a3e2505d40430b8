package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.widget.ImageView;

/** Sets the app's images on image views. */
public class ThemeUtil {

	public static void setImageResource(Context context, ImageView view, int drawableRes) {
		// The context is not used; the resource is set as given.
		view.setImageResource(drawableRes);
	}
}
