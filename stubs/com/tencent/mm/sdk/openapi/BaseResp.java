// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.BaseResp): an answer handed to
// IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public interface ErrCode {
		int ERR_OK = 0;
	}
}
