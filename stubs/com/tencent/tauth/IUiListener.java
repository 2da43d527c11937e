// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth.IUiListener): the answer of
// Tencent.login and UserInfo.getUserInfo (a JSONObject on success).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
