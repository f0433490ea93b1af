/*
 * Activity that the WeChat SDK delivers its answers to. onCreate and onNewIntent both pass their
 * intent to the IWXAPI, which calls onResp. A successful SendAuth answer starts the app's server
 * login with the returned code, and any other answer only closes the screen.
 */
package com.telnenia.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telnenia.app.AppContext;
import com.telnenia.app.common.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调: receives WeChat's SendAuth answer and ends the WeChat login in AppContext.loginT.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** The login type WeChat passes to loginT (QQ passes 1, Weibo 2). */
	private static final int WECHAT_LOGIN_TYPE = 3;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest answer when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			AppContext appContext = (AppContext) getApplication();
			// 用授权码向服务器登录
			appContext.loginT(this, ((SendAuth.Resp) resp).code, "", "", WECHAT_LOGIN_TYPE, appContext.latitude,
					appContext.longitude);
		}
		// finish runs whether the answer succeeded or not, so no answer leaves this blank screen
		// open.
		finish();
	}
}
