// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.SendAuth): the sign-in request
// (scope, state) and its answer (errCode, one-time code, state).
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
	}
}
