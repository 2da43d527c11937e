// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (not served by any registry):
// the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
