// Stand-in for the Sina Weibo SDK's IWeiboDownloadListener: told when the user declines to install
// the Weibo app. The stand-in Weibo app counts as installed, so it is never called.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
