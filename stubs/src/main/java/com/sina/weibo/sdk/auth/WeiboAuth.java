// Stand-in for the Sina Weibo SDK's WeiboAuth: the app's Weibo auth settings (app key, redirect
// URL, scope) that SsoHandler takes. The stand-in needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
