// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (not served by any registry): the
// reply handed to RequestCallBack.onSuccess; result is the body as a String.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
