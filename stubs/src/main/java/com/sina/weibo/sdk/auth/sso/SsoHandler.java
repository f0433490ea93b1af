// Stand-in for the Sina Weibo SDK's SsoHandler: Weibo login. No Weibo app is involved:
// authorize() answers (posted to the main thread) with a stand-in account, a Bundle with
// "uid", "access_token" and "expires_in" (seconds).
// System properties, read at each call:
//   standin.weibo.uid           the account's uid (default "1000000001")
//   standin.weibo.access_token  its access token (default "wbtoken-" + uid)
//   standin.weibo.auth          the outcome: "ok" (default), "cancel" (onCancel),
//                               "error" (onWeiboException), "invalid" (onComplete with a Bundle
//                               that holds no token, only "code", as when the user is refused)
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private static final String EXPIRES_IN = "2592000";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final String outcome = System.getProperty("standin.weibo.auth", "ok");
		final String uid = System.getProperty("standin.weibo.uid", "1000000001");
		final String accessToken = System.getProperty("standin.weibo.access_token", "wbtoken-" + uid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("cancel".equals(outcome)) {
					listener.onCancel();
				} else if ("error".equals(outcome)) {
					listener.onWeiboException(new WeiboException("stand-in Weibo auth error"));
				} else if ("invalid".equals(outcome)) {
					Bundle values = new Bundle();
					values.putString("code", "21330");
					listener.onComplete(values);
				} else {
					Bundle values = new Bundle();
					values.putString("uid", uid);
					values.putString("access_token", accessToken);
					values.putString("expires_in", EXPIRES_IN);
					listener.onComplete(values);
				}
			}
		});
	}

	/** The real SDK delivers the SSO result here; the stand-in has already answered. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
