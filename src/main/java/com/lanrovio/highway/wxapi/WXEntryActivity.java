/*
 * onCreate hands the launching intent to the SDK's handleIntent with this activity as the handler
 * and then finishes at once, so the activity never shows any content.
 */
package com.lanrovio.highway.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanrovio.highway.LoginActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权回调：授权成功时把授权码交给LoginActivity.code，登录页和个人中心回到前台时凭它取token
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);
		// finish runs whatever the outcome. A failed or cancelled authorisation just closes the
		// screen and leaves LoginActivity.code unchanged.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			LoginActivity.code = ((SendAuth.Resp) resp).code;
		}
	}
}
