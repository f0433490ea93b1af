// Stand-in for the WeChat SDK's WXAPIFactory: createWXAPI gives an IWXAPI whose WeChat app counts
// as installed (openWXApp() is true and opens nothing). A SendAuth.Req (WeChat login) is answered
// the way WeChat answers it: the app's activity <packageName>.wxapi.WXEntryActivity is started
// (by class name, FLAG_ACTIVITY_NEW_TASK, from the Context given to createWXAPI) with extras
// carrying the response; in its onCreate/onNewIntent the activity calls
// api.handleIntent(getIntent(), this), which rebuilds a SendAuth.Resp (errCode, code, state =
// the request's state, transaction) and calls onResp(resp). Under Robolectric, the started Intent
// is shadowOf(activity).getNextStartedActivity(); launch WXEntryActivity with it.
// A SendMessageToWX.Req (share) just returns true.
// Response extras: "_wxapi_command_type" (int, 1 = SendAuth), "_wxapi_baseresp_errcode" (int),
// "_wxapi_baseresp_errstr", "_wxapi_baseresp_transaction", "_wxapi_sendauth_resp_token" (the code),
// "_wxapi_sendauth_resp_state".
// System properties, read at each call:
//   standin.wechat.code   the auth code of the stand-in account (default "STANDINWXCODE0001")
//   standin.wechat.auth   the outcome: "ok" (default, errCode 0 with the code),
//                         "cancel" (errCode -2, no code), "denied" (errCode -4, no code)
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
	private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context);
	}

	private static class StandInWXAPI implements IWXAPI {

		private final Context context;

		StandInWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean openWXApp() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof SendAuth.Req) {
				String outcome = System.getProperty("standin.wechat.auth", "ok");
				int errCode = BaseResp.ErrCode.ERR_OK;
				String code = System.getProperty("standin.wechat.code", "STANDINWXCODE0001");
				String errStr = null;
				if ("cancel".equals(outcome)) {
					errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					code = null;
					errStr = "user cancelled";
				} else if ("denied".equals(outcome)) {
					errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
					code = null;
					errStr = "auth denied";
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
				intent.putExtra(EXTRA_ERRCODE, errCode);
				intent.putExtra(EXTRA_ERRSTR, errStr);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				intent.putExtra(EXTRA_CODE, code);
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				context.startActivity(intent);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != 1) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			resp.code = intent.getStringExtra(EXTRA_CODE);
			resp.state = intent.getStringExtra(EXTRA_STATE);
			handler.onResp(resp);
			return true;
		}
	}
}
