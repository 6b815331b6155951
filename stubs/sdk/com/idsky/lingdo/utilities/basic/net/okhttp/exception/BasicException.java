// Stand-in for the Whale SDK's network exception: a transport failure with its code and text.
package com.idsky.lingdo.utilities.basic.net.okhttp.exception;

public class BasicException extends Exception {
	private final int code;

	public BasicException(int code, String desc) {
		super(desc);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return getMessage();
	}
}
