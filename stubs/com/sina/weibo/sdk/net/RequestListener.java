// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.RequestListener): the answer of an
// open API call (UsersAPI.show) as JSON text.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
