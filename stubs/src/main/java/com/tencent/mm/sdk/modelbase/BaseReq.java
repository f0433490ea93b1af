// Stand-in for the WeChat SDK's BaseReq: a request sent with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	/** 1: SendAuth, 2: SendMessageToWX (as in the real SDK's ConstantsAPI). */
	public abstract int getType();
}
