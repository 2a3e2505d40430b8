package com.youzan.sdk.http.engine;

/**
 * Result of a user login, delivered on the main thread.
 */
public interface OnRegister {
	void onSuccess();

	/**
	 * Called instead of onSuccess when the login post fails.
	 */
	void onFailed(QueryError error);
}
