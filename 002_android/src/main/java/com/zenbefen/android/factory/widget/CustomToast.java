package com.zenbefen.android.factory.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast whose colour tells its kind: 100 a warning, 101 an error, 102 a success, any
 * other type a plain note.
 */
public class CustomToast {

	public static void showToast(Context context, String msg, int type) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		// 12 dp truncated to pixels, with half of that above and below.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad / 2, pad, pad / 2);
		// ARGB colours, all with alpha 0xee, so slightly translucent.
		text.setBackgroundColor(type == 100 ? 0xeee08a00 : type == 101 ? 0xeec62828 : type == 102 ? 0xee2e7d32 : 0xee333333);
		toast.setView(text);
		toast.show();
	}
}
