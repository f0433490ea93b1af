// Stand-in for the Sina Weibo SDK's BaseResponse: the outcome of a Weibo share, handed to
// IWeiboHandler.Response.onResponse (errCode: a WBConstants.ErrorCode value).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
