// Stand-in for the QQ (Tencent open platform) SDK's UserInfo: getUserInfo answers (posted to the
// main thread) with the stand-in account's profile,
//   {"ret":"0", "nickname":..., "gender":..., "figureurl_qq_1":...},
// or onError when the token holds no session.
// System properties, read at each call:
//   standin.qq.nickname   (default "QQ用户")
//   standin.qq.gender     (default "男")
//   standin.qq.figureurl  the avatar URL (default "")
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		final String nickname = System.getProperty("standin.qq.nickname", "QQ用户");
		final String gender = System.getProperty("standin.qq.gender", "男");
		final String figureurl = System.getProperty("standin.qq.figureurl", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new UiError(100030, "no QQ session", "login first"));
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("ret", "0");
					json.put("nickname", nickname);
					json.put("gender", gender);
					json.put("figureurl_qq_1", figureurl);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(json);
			}
		});
	}
}
