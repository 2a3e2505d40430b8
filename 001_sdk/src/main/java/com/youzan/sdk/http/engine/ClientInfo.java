package com.youzan.sdk.http.engine;

import android.content.Context;

/**
 * Names the client app in the SDK's user agent.
 */
public final class ClientInfo {
	public static String getClientTag(Context context) {
		// For example, package com.shop.app gives ShopSDK/com.shop.app.
		return "ShopSDK/" + context.getPackageName();
	}
}
