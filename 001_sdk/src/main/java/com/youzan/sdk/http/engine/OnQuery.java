package com.youzan.sdk.http.engine;

/**
 * Answer of a request, delivered on the main thread.
 */
public interface OnQuery<T> {
	void onSuccess(T data);

	/**
	 * RequestBuilder calls exactly one of the two per post.
	 */
	void onFailed(QueryError error);
}
