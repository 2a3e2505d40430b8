/*
 * Triggers events in page script by loading javascript: URLs on the WebView that call the page's
 * bridge trigger function, one for user info and one for sharing.
 */
package com.youzan.sdk.util;

import android.webkit.WebView;

import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.YouzanUser;

/**
 * 原生与页面交互时需要调用的Js方法工具类
 */
public final class JsBridgeCalls {

	/**
	 * 传递信息给页面
	 * @param webView Youzan WebView
	 */
	public static void passUserInfoToJs(WebView webView, YouzanUser user) {
		if (webView != null && user != null) {
			// The user's JSON is spliced in as a literal script argument, so toJson must yield
			// valid JavaScript for the userInfoReady handler to get it.
			webView.loadUrl("javascript:"
					+ "window.YouzanJSBridge.trigger(\"userInfoReady\"," + user.toJson() + ")");
		} else {
			YouzanLog.e("WebView Is Null On passUserInfoToJs");
		}
	}

	/**
	 * 指示Js分享内容
	 */
	public static void sharePage(WebView webView) {
		if (webView != null) {
			webView.loadUrl("javascript:"
					+ "window.YouzanJSBridge.trigger('share')");
		} else {
			YouzanLog.e("WebView Is Null On sharePage");
		}
	}
}
