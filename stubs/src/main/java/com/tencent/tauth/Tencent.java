// Stand-in for the QQ (Tencent open platform) SDK's Tencent: QQ login and sharing to QQ / Qzone.
// No QQ app is involved: login() answers (posted to the main thread) with a stand-in account,
//   {"ret":"0", "openid":..., "access_token":..., "expires_in":"7776000"},
// after which isSessionValid() is true until logout(). Shares answer onComplete.
// System properties, read at each call:
//   standin.qq.openid        the account's openid (default "STANDINQQOPENID0001")
//   standin.qq.access_token  its access token (default "qqtoken-" + openid)
//   standin.qq.login         the login outcome: "ok" (default), "cancel" (onCancel),
//                            "null" (onComplete(null)), "error" (onError)
// Unlike the real SDK, which keeps one instance per app id, each createInstance gives a new
// instance without a session, so every new screen starts with no QQ session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String EXPIRES_IN = "7776000";

	private final String appId;
	private QQToken token;

	private Tencent(String appId) {
		this.appId = appId;
		this.token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String outcome = System.getProperty("standin.qq.login", "ok");
		final String openid = System.getProperty("standin.qq.openid", "STANDINQQOPENID0001");
		final String accessToken = System.getProperty("standin.qq.access_token", "qqtoken-" + openid);
		post(new Runnable() {
			@Override
			public void run() {
				if ("cancel".equals(outcome)) {
					listener.onCancel();
				} else if ("null".equals(outcome)) {
					listener.onComplete(null);
				} else if ("error".equals(outcome)) {
					listener.onError(new UiError(-1, "stand-in QQ login error", "standin.qq.login=error"));
				} else {
					QQToken session = new QQToken(appId);
					session.setOpenId(openid);
					session.setAccessToken(accessToken, EXPIRES_IN);
					token = session;
					JSONObject values = new JSONObject();
					try {
						values.put("ret", "0");
						values.put("openid", openid);
						values.put("access_token", accessToken);
						values.put("expires_in", EXPIRES_IN);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					listener.onComplete(values);
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token = new QQToken(appId);
	}

	/** The real SDK delivers the login result here; the stand-in has already answered. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shared(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shared(listener);
	}

	private void shared(final IUiListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = new JSONObject();
				try {
					ret.put("ret", 0);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(ret);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
