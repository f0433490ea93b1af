// Stand-in for the Sina Weibo SDK's WeiboShareSDK: createWeiboAPI gives a share API whose Weibo app
// counts as installed and supporting multi-messages (API level 10353). sendRequest "succeeds" the
// way the Weibo app answers: it starts the calling activity (the Context given to createWeiboAPI)
// again with FLAG_ACTIVITY_SINGLE_TOP and an Intent carrying the response, so that the activity's
// onNewIntent -> handleWeiboResponse(intent, this) -> onResponse(BaseResponse) runs. Under
// Robolectric, hand that started Intent to the activity's controller: controller.newIntent(intent).
// Response extras: "_weibo_resp_errcode" (int), "_weibo_resp_errstr", "_weibo_transaction".
// System property, read at each call:
//   standin.weibo.share   the outcome: "ok" (default, ERR_OK), "cancel" (ERR_CANCEL), "fail" (ERR_FAIL)
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	static final String EXTRA_ERRSTR = "_weibo_resp_errstr";
	static final String EXTRA_TRANSACTION = "_weibo_transaction";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInShareAPI(context);
	}

	private static class StandInShareAPI implements IWeiboShareAPI {

		private final Context context;

		StandInShareAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return true;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return 10353;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
		}

		@Override
		public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
			String outcome = System.getProperty("standin.weibo.share", "ok");
			int errCode = WBConstants.ErrorCode.ERR_OK;
			String errStr = null;
			if ("cancel".equals(outcome)) {
				errCode = WBConstants.ErrorCode.ERR_CANCEL;
			} else if ("fail".equals(outcome)) {
				errCode = WBConstants.ErrorCode.ERR_FAIL;
				errStr = "stand-in Weibo share failed";
			}
			Intent intent = new Intent(context, context.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_ERRCODE, errCode);
			intent.putExtra(EXTRA_ERRSTR, errStr);
			intent.putExtra(EXTRA_TRANSACTION, request.transaction);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
			response.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
			response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(response);
			return true;
		}
	}
}
