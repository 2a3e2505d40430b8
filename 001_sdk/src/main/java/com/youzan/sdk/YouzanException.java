package com.youzan.sdk;

/**
 * A failure of the SDK with a message that can be shown to the user.
 */
public class YouzanException extends Exception {
	private final String msg;

	public YouzanException(String msg) {
		super(msg);
		// getMsg returns exactly the text given here, which may be null.
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
