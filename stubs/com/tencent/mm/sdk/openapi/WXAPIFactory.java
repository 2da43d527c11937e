// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). There is no WeChat
// client: the sign-in goes to ONE local account whose id comes from a setting, the Java system
// property
//   standin.signin.id        account id, default "10001"
// sendReq(SendAuth.Req) issues a one-time code "code-<id>-<32 hex digits, random>" (the account id
// is the text between "code-" and the last "-"; the stand-in server maps it to that account for
// /sns/oauth2/access_token) and delivers a SendAuth.Resp (errCode BaseResp.ErrCode.ERR_OK, code,
// the request's state and transaction) by starting <app package>.wxapi.WXEntryActivity on the
// main thread with the answer in the extras "standin.wx.*"; handleIntent reads them back and calls
// handler.onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class WXAPIFactory {
	/**
	 * appId and checkSignature are ignored.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI(context);
	}

	private static class LocalWXAPI implements IWXAPI {
		private final Context context;

		LocalWXAPI(Context context) {
			this.context = context;
		}

		/**
		 * These three checks always answer true here; the WeChat SDK asks the installed WeChat
		 * client.
		 */
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Only SendAuth.Req is handled; every other request returns false and does nothing,
			// where the SDK would pass it to the WeChat client.
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			String code = "code-" + System.getProperty("standin.signin.id", "10001") + "-"
					+ UUID.randomUUID().toString().replace("-", "");
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.putExtra("standin.wx.errCode", BaseResp.ErrCode.ERR_OK);
			intent.putExtra("standin.wx.code", code);
			intent.putExtra("standin.wx.state", ((SendAuth.Req) req).state);
			intent.putExtra("standin.wx.transaction", req.transaction);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("standin.wx.code")) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra("standin.wx.errCode", BaseResp.ErrCode.ERR_OK);
			resp.code = intent.getStringExtra("standin.wx.code");
			resp.state = intent.getStringExtra("standin.wx.state");
			resp.transaction = intent.getStringExtra("standin.wx.transaction");
			handler.onResp(resp);
			return true;
		}
	}
}
