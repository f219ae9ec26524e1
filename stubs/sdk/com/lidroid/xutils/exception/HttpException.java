// Stand-in for xUtils 2's HttpException, written from the app's calls: what HttpUtils hands to onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
