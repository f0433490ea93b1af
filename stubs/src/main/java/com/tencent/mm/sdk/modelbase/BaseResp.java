// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, handed to
// IWXAPIEventHandler.onResp (errCode: one of ErrCode).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	/** 1: SendAuth, 2: SendMessageToWX (as in the real SDK's ConstantsAPI). */
	public abstract int getType();
}
