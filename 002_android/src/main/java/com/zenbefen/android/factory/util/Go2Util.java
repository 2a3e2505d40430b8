package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.factory.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Navigation between modules. A module link is "ModuleName?sign=...&k=v": it opens the activity
 * com.zenbefen.android.factory.&lt;ModuleName&gt;Activity with an "extra" bundle holding the sign and
 * the link's params. A web link (http/https) opens through Android.
 */
public class Go2Util {

	/** The link to module className of the module with this sign, with params (may be null). */
	public static String join(String sign, String className, Map<String, String> params) {
		// Example: join("s 1", "News", {"id": "5"}) gives "News?sign=s+1&id=5"; a null value
		// becomes "".
		StringBuilder link = new StringBuilder(className).append("?sign=").append(encode(sign));
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				link.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			}
		}
		return link.toString();
	}

	/**
	 * Opens link, or url when link is empty; extra's values join the "extra" bundle. title is
	 * what a web page would be titled; Android's viewer shows the page's own.
	 */
	public static void goTo(Context context, String link, String url, String title, Bundle extra) {
		// link wins over url; when both are empty nothing opens.
		String target = TextUtils.isEmpty(link) ? url : link;
		if (TextUtils.isEmpty(target)) {
			return;
		}
		if (target.startsWith("http://") || target.startsWith("https://")) {
			// A web link skips the module look-up, and neither extra nor title is passed on.
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
			return;
		}
		Intent intent = getIntent(context, target, extra);
		if (intent == null) {
			Toast.makeText(context, R.string.no_module, Toast.LENGTH_SHORT).show();
		} else {
			start(context, intent);
		}
	}

	/** Opens module className for a result to the activity context. */
	public static void startDetailActivityForResult(Context context, String sign, String className,
			Map<String, String> params, Bundle extra, int requestCode) {
		// context must be an Activity, which the cast below requires.
		Intent intent = getIntent(context, join(sign, className, params), extra);
		if (intent == null) {
			Toast.makeText(context, R.string.no_module, Toast.LENGTH_SHORT).show();
		} else {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	/** Hands the share bundle's title and content to Android's share sheet. */
	public static void goShareActivity(Context context, String sign, Bundle bundle, Map<String, String> shareMap) {
		String title = bundle.getString("title", "");
		String content = bundle.getString("content");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? title : title + "\n" + content);
		start(context, Intent.createChooser(send, title));
	}

	/** Sign-in belongs to the larger program: there is no such module here. */
	public static void goLoginActivity(Context context, String sign) {
		Toast.makeText(context, R.string.no_module, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The intent that opens a module link, with its "extra" bundle; null when the module has no
	 * activity here.
	 */
	public static Intent getIntent(Context context, String link, Bundle extra) {
		int query = link.indexOf('?');
		// The text before '?' names the module; with no '?' the whole link does.
		String module = query < 0 ? link : link.substring(0, query);
		Class<?> activity;
		try {
			// The class must be directly in this package and named module + "Activity".
			activity = Class.forName("com.zenbefen.android.factory." + module + "Activity");
		} catch (ClassNotFoundException e) {
			return null;
		}
		Bundle bundle = new Bundle();
		if (query >= 0) {
			for (String pair : link.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				// A pair without '=' or with an empty name is dropped; "k=" keeps an empty value.
				if (eq > 0) {
					bundle.putString(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		if (extra != null) {
			// Added last, so extra's keys override link params of the same name.
			bundle.putAll(extra);
		}
		return new Intent(context, activity).putExtra("extra", bundle);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context needs a new task; without this flag
			// Android throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String encode(String value) {
		try {
			// URLEncoder writes a space as '+', which decode turns back into a space.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
