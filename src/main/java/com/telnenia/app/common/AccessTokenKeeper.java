/*
 * Stores third-party login tokens in one private SharedPreferences file. QQ's openid, token and
 * expires-in are kept as three strings. Weibo's uid and token are kept as strings and its expiry
 * as a long. Each write replaces that platform's previous values.
 */
package com.telnenia.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the QQ and Weibo tokens in SharedPreferences.
 */
public class AccessTokenKeeper {

	/**
	 * A single file holds both platforms' entries under distinct keys.
	 */
	private static final String PREFERENCES_NAME = "com_telnenia_app_access_token";

	private static final String KEY_QQ_OPENID = "qq_openid";
	private static final String KEY_QQ_ACCESS_TOKEN = "qq_access_token";
	private static final String KEY_QQ_EXPIRES_IN = "qq_expires_in";

	private static final String KEY_WEIBO_UID = "weibo_uid";
	private static final String KEY_WEIBO_ACCESS_TOKEN = "weibo_access_token";
	private static final String KEY_WEIBO_EXPIRES_TIME = "weibo_expires_time";

	public static void writeQqAccessToken(Context context, String openid, String accessToken, String expiresIn) {
		if (context == null)
			return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_QQ_OPENID, openid);
		editor.putString(KEY_QQ_ACCESS_TOKEN, accessToken);
		editor.putString(KEY_QQ_EXPIRES_IN, expiresIn);
		// commit writes synchronously, so the values are stored when the call returns.
		editor.commit();
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null)
			return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_WEIBO_UID, token.getUid());
		editor.putString(KEY_WEIBO_ACCESS_TOKEN, token.getToken());
		// Keeps the token's absolute expiry time, unlike the QQ entry, which keeps the raw
		// expires-in string.
		editor.putLong(KEY_WEIBO_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}
}
