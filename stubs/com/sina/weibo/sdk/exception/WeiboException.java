// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.exception.WeiboException): the failure
// handed to WeiboAuthListener / RequestListener.
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
