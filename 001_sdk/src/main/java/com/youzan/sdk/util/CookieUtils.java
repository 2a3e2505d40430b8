package com.youzan.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.YouzanLog;

import java.util.List;
import java.util.Map;

public final class CookieUtils {
	private static final String cookieName = "KDTSESSIONID";

	private static final String setCookieHeader = "Set-Cookie";

	private static final String cookieDomain = "http://shop.example";

	/**
	 * clear cookies IN ALL the cookie storage system
	 */
	public static void clearCookies(Context context) {
		try {
			// From API 22 the cookie manager clears and flushes by itself; older versions need a
			// CookieSyncManager created from a context, so with a null context nothing is cleared
			// there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookies(null);
				cookieManager.flush();
			} else {
				if (context != null) {
					CookieSyncManager syncManager = CookieSyncManager
							.createInstance(context);
					syncManager.startSync();
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					cookieManager.removeSessionCookie();
					syncManager.stopSync();
					syncManager.sync();
				}
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * clear all web storage data,
	 * including session storage, local storage, web sql etc.
	 */
	public static void clearWebStorage() {
		try {
			WebStorage.getInstance().deleteAllData();
		} catch (Throwable e) {
			/** ignore */
		}
	}

	/**
	 * sync with cookie manager
	 * @param context : Context
	 * @param cookie  : cookie stream from remote
	 */
	public static void syncCookie(Context context, String cookie) {
		if (!TextUtils.isEmpty(cookie)) {
			try {
				// The sync manager must exist before getInstance() below; on older versions that
				// call throws otherwise, and the throw is swallowed.
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				// The cookie is stored for the fixed domain only, whatever host sent it.
				cookieManager.setCookie(cookieDomain, cookie);
				CookieSyncManager.getInstance().sync();
				YouzanLog.e("cookie sync info success");
			} catch (Throwable e) {
				/** ignore */
			}
		} else {
			YouzanLog.e("cookie stream is null");
		}
	}

	/**
	 * find session header
	 * @param headers : response header
	 * @return : session cookie
	 * @throws YouzanException if headers are null or carry no session cookie
	 */
	public static String findSessionCookie(
			Map<String, List<String>> headers) throws YouzanException {
		// Header names are compared case-insensitively; the first Set-Cookie value containing the
		// session name is returned.
		if (headers != null) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				if (setCookieHeader.equalsIgnoreCase(entry.getKey())) {
					List<String> cookies = entry.getValue();
					if (cookies != null) {
						for (String cookie : cookies) {
							if (cookie.contains(cookieName)) {
								return cookie;
							}
						}
					}
				}
			}
		} else {
			throw new YouzanException("response header is null, I think it's impossible");
		}

		// Reached when no Set-Cookie header holds the session cookie.
		throw new YouzanException("response header haven't cookie");
	}
}
