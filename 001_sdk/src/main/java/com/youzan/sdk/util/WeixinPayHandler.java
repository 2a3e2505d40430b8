package com.youzan.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.youzan.sdk.YouzanException;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

public final class WeixinPayHandler {

	private static final String weixinPayScheme
			= "weixin://wap/pay";

	private static final Pattern webSchemePattern
			= Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

	/**
	 * start weixin intent from the url
	 *
	 * @return : whether an activity was started
	 */
	private static boolean startIntentUri(Activity activity, String url)
			throws URISyntaxException, YouzanException {
		boolean activityIsFound = false;
		if (!TextUtils.isEmpty(url) && activity != null) {
			// Adding BROWSABLE and clearing any component or selector carried in the URI means the
			// intent resolves by action, data and categories only, to activities that declare
			// BROWSABLE.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent.setSelector(null);
			}

			// Web-like URLs, i.e. http, https, file, inline, data, about, javascript or anything
			// with a colon before an @, are not launched and return false.
			if (!webSchemePattern.matcher(url).matches()) {
				try {
					// Request code -1 asks for no result; false comes back when the caller should
					// handle the intent itself, which leaves activityIsFound false.
					if (activity.startActivityIfNeeded(intent, -1)) {
						activityIsFound = true;
					}
				} catch (ActivityNotFoundException e) {
					throw new YouzanException("系统未安装微信");
				}
			}
		}

		return activityIsFound;
	}

	/**
	 * support weixin pay
	 *
	 * @param url      : weixin scheme
	 * @param activity : Activity
	 * @return: is handled ?
	 */
	private static boolean startWeixinPay(String url, Activity activity)
			throws URISyntaxException, YouzanException {
		boolean handled = false;
		if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith(weixinPayScheme.toLowerCase())
				&& activity != null) {
			// An embedded child activity hands the launch to its parent; otherwise the activity
			// itself starts it.
			Activity mAct = activity.getParent();
			if (mAct == null) {
				mAct = activity;
			}
			handled = startIntentUri(mAct, url);
		}
		return handled;
	}

	/**
	 * handle weixin pay
	 *
	 * @return : is handled
	 */
	public static boolean handleWeixinPayUrl(Activity activity, String url, boolean showToast) {
		boolean result = false;
		try {
			result = startWeixinPay(url, activity);
		} catch (YouzanException e) {
			// The toast shows the exception's message only when asked, but either way true marks
			// the URL as handled although no app started.
			if (showToast) {
				Toast.makeText(activity, e.getMsg(), Toast.LENGTH_SHORT).show();
			}
			result = true;
		} catch (Exception e) {
			// Other failures, such as a URISyntaxException from parsing, are printed and give
			// false.
			e.printStackTrace();
		}
		return result;
	}
}
