// Stand-in for the Sina Weibo SDK's IWeiboShareAPI: sharing to Weibo (see WeiboShareSDK for how the
// stand-in answers).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean registerApp();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	/** Hands the share response that intent carries to handler; false when it carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
