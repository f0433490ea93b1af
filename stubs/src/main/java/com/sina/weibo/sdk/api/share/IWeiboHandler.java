// Stand-in for the Sina Weibo SDK's IWeiboHandler: Response is what an activity implements to
// receive the outcome of its share through IWeiboShareAPI.handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
