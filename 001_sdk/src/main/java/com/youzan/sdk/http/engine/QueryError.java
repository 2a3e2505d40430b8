/*
 * Immutable carrier of the message that explains a failed request.
 */
package com.youzan.sdk.http.engine;

/**
 * Why a request failed.
 */
public class QueryError {
	private final String msg;

	public QueryError(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
