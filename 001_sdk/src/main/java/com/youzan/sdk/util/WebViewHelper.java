/*
 * Prepares WebViews for pages loaded by the SDK. initWebView sets script, storage and caching
 * options; removeUnsafeJsInterfaces removes three named JavaScript interfaces; appendUserAgent
 * adds a flag and value to the current user agent; hasRedirectUri checks a URL's query. A null
 * WebView is logged or ignored rather than thrown on.
 */
package com.youzan.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youzan.sdk.YouzanLog;

public final class WebViewHelper {
	/**
	 * redirect uri query parameter
	 */
	private static final String redirectUriParam = "redirect_uri";

	/**
	 * init WEBVIEW settings
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void initWebView(WebView webView) {
		if (webView != null) {
			try {
				Context mContext = webView.getContext();

				WebSettings settings = webView.getSettings();

				settings.setJavaScriptEnabled(true);

				// Loads always go to the network and skip the HTTP cache, while the HTML5
				// application cache stays enabled for pages that declare one.
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				settings.setAppCacheEnabled(true);

				// Wide viewport together with overview mode lays pages out at their declared width
				// and zooms out to fit the screen.
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);

				settings.setLoadsImagesAutomatically(true);

				settings.setJavaScriptCanOpenWindowsAutomatically(true);

				settings.setSavePassword(false);
				settings.setSaveFormData(false);

				settings.setDomStorageEnabled(true);
				settings.setDatabaseEnabled(true);

				// Before KitKat the Web SQL database location comes from this setting, here the
				// app's private databases folder built from the package name; later versions
				// ignore it.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					settings.setDatabasePath("/data/data/"
							+ mContext.getPackageName() + "/databases/");
				}
			} catch (Exception e) {
				// All settings run in one try, so an exception skips every setting after the one
				// that failed and leaves the WebView partly configured.
				YouzanLog.w("WARNING: Init WebView Failed");
				e.printStackTrace();
			}
		} else {
			YouzanLog.e("WebView Is Null On Init WebView Parameter");
		}
	}

	/**
	 * Removes these three interface names from the WebView; a null WebView does nothing.
	 */
	public static void removeUnsafeJsInterfaces(WebView webView) {
		if (webView != null) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
	}

	/**
	 * enable web inspector debug on browser
	 */
	public static void setDebuggingEnabled(boolean flag) {
		// Web contents debugging is a process-wide static switch available from KitKat; on older
		// versions the flag is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(flag);
		}
	}

	/**
	 * append user agent flag
	 * you must invoke this method after inject interface
	 */
	public static void appendUserAgent(WebView webView,
									   String userAgentFlag,
									   String userAgentFlagValue) {
		if (webView != null) {
			if (!TextUtils.isEmpty(userAgentFlag)) {
				String userAgentValue = "";

				if (userAgentFlagValue != null) {
					userAgentValue = userAgentFlagValue;
				}

				WebSettings settings = webView.getSettings();

				// Starts from the current agent string, so each call appends again and calling
				// twice repeats the flag.
				String defaultUserAgent = settings.getUserAgentString();
				// The result is current agent, space, flag, space, value, e.g. Mozilla/5.0 ...
				// Flag 1.2; a null value leaves a trailing space after the flag.
				StringBuilder settingUserAgent = new StringBuilder(defaultUserAgent)
						.append(" ").append(userAgentFlag).append(" ").
								append(userAgentValue);

				settings.setUserAgentString(settingUserAgent.toString());
			} else {
				YouzanLog.w("YouzanJsBridge Find User Agent Is Null, so You'd Better Set By Yourself");
			}
		} else {
			YouzanLog.e("You Must Invoke inject() Before UA() With Using YouzanJsBridge Class");
		}
	}

	/**
	 * judge whether the url carries a redirect_uri query parameter
	 */
	public static boolean hasRedirectUri(String url) {
		try {
			// True only when redirect_uri is present and non-empty; a null url throws on parse and
			// an opaque URI throws on query lookup, and both are caught and give false.
			Uri uri = Uri.parse(url);

			String redirectUrl = uri.getQueryParameter(redirectUriParam);
			if (!TextUtils.isEmpty(redirectUrl)) {
				return true;
			}
		} catch (Exception ignore) {
		}

		return false;
	}
}
