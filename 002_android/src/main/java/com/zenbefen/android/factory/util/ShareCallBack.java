package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ShareCallBack {

	/**
	 * Shows a reward text (such as the credit for completing the profile) briefly in the middle of
	 * the screen, followed by the score when one is given, moved down by yOffset pixels. A long
	 * showing keeps it for the longer toast time.
	 */
	public static void showScoreAnimofCenterText(Context context, String text, String score, int yOffset, boolean longShow) {
		// Example: "Profile done" with score "+5" shows "Profile done +5"; an empty score shows
		// the text alone.
		Toast toast = Toast.makeText(context, TextUtils.isEmpty(score) ? text : text + " " + score,
				longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// The offset is measured from the centre of the screen.
		toast.setGravity(Gravity.CENTER, 0, yOffset);
		toast.show();
	}
}
