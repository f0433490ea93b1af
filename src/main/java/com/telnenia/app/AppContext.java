/*
 * Keeps the logged-in user's uid in a private SharedPreferences file and sends the app's API
 * requests. Both third-party login entries build a parameter map and pass it to openLogin.
 * openLogin posts it, stores the returned uid on "LOGIN_SUCCESS" and closes LoginActivity through
 * AppManager. Every request goes through postWebService, which posts in the background and
 * switches to the multipart helper when files are given. The user calls add the stored uid to
 * their parameters. The same preferences file holds plain string settings, and Serializable
 * objects are cached in private files.
 */
package com.telnenia.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.asynctask.AsyncTaskUtils;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全局应用程序类: login state, settings and the calls to the API server that many screens share.
 */
public class AppContext extends Application {

	/** 登录用户在 SharedPreferences 中的键 */
	private static final String KEY_UID = "uid";

	/**
	 * Shared location values; loginT sends the coordinates passed to it as arguments, not these
	 * fields.
	 */
	public double latitude;
	public double longitude;

	/**
	 * Property keys from setProperty live in this same file as the uid, so "uid" must not be used
	 * as a property key.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences(URLS.USER_SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as the default 0, so after Logout this is false; only a stored uid above
	 * 0 counts as logged in.
	 */
	public boolean isLogin() {
		return getLoginUid() > 0;
	}

	public int getLoginUid() {
		return prefs().getInt(KEY_UID, 0);
	}

	/**
	 * 未登录时打开登录页
	 *
	 * @return true when the user is not logged in (the login screen has been opened)
	 */
	public boolean showLogin(Context context) {
		// Returns false with no side effect when logged in; MainActivity uses a true result to
		// skip opening its own screen.
		if (isLogin()) {
			return false;
		}
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a non-Activity context such as the Application needs
		// FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	/** 第三方登录: 用户信息 */
	public void login(Context context, String openid, String nickname, String headimgurl, String sex, int type) {
		// These key names are what the login URL receives; both login forms share the result
		// handling in openLogin.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("openid", openid);
		params.put("nickname", nickname);
		params.put("headimgurl", headimgurl);
		params.put("sex", sex);
		params.put("type", type);
		openLogin(context, params);
	}

	/** 第三方登录: 授权令牌 */
	public void loginT(Context context, String accessToken, String openid, String third, int type, double latitude, double longitude) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("openid", openid);
		params.put("third", third);
		params.put("type", type);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		openLogin(context, params);
	}

	/** Posts to the login URL, keeps the uid it returns and closes the login screen. */
	private void openLogin(final Context context, Map<String, Object> params) {
		// No dialog is passed, so the login request runs without a progress dialog.
		postWebService(context, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				// A null result is what postWebService delivers for an empty or non-JSON answer;
				// the toast falls back to "登录失败" when "msg" is absent.
				if (result == null || !"LOGIN_SUCCESS".equals(result.optString("code"))) {
					MyToast.Show(context, result == null ? "登录失败" : result.optString("msg", "登录失败"));
					return;
				}
				// commit() writes synchronously, so isLogin sees the new uid immediately; a uid
				// that converts to 0 or below still leaves isLogin false.
				prefs().edit().putInt(KEY_UID, StringUtils.toInt(StringUtils.getReplaceStr(result.optString("uid")))).commit();
				// Finishes every tracked LoginActivity instance, not only the one that started the
				// login.
				AppManager.getAppManager().finishActivity(LoginActivity.class);
			}
		}, null, URLS.OPEN_LOGIN_URL, params);
	}

	/**
	 * After removal getLoginUid returns the default 0.
	 */
	public void Logout() {
		prefs().edit().remove(KEY_UID).commit();
	}

	public void postWebService(Context context, Callback<JSONObject> callback, Dialog dialog, String url, Map<String, Object> params) {
		// A null file list selects the plain post in the background call.
		postWebService(context, callback, dialog, url, params, null);
	}

	/**
	 * Sends the params (and the files, as multipart) in the background and hands the parsed answer,
	 * or null, to the callback on the main thread.
	 */
	public void postWebService(final Context context, Callback<JSONObject> callback, final Dialog dialog, final String url,
			final Map<String, Object> params, final List<File> files) {
		AsyncTaskUtils.doAsync(new CallEarliest<JSONObject>() {
			@Override
			public void onCallEarliest() throws Exception {
				if (dialog != null) {
					dialog.show();
				}
			}
		}, new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				// Any non-null list, even an empty one, goes to _postT.
				String result = files == null ? HttpUtil.post(context, url, params) : HttpUtil._postT(context, url, params, files);
				// Only bodies starting with "{" are parsed, so an HTML error page or a JSON array
				// yields null instead of a JSONException.
				if (StringUtils.isEmpty(result) || !result.startsWith("{")) {
					return null;
				}
				return new JSONObject(result);
			}
		}, callback);
	}

	/** 获取登录用户信息 */
	public void loadUserinfo(Context context, Callback<JSONObject> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The uid is sent even when logged out, as 0.
		params.put("uid", getLoginUid());
		postWebService(context, callback, null, URLS.USER_INFO_URL, params);
	}

	public void setProperty(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public String getProperty(String key) {
		return prefs().getString(key, null);
	}

	/**
	 * All removals share one editor and one commit; with no keys an empty edit is committed.
	 */
	public void removeProperty(String... keys) {
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active; a connection still being set up
		// also counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/** 判断当前版本是否兼容目标版本的方法 */
	public static boolean isMethodsCompat(int versionCode) {
		// For example, isMethodsCompat(11) is true on API level 11 and above.
		return android.os.Build.VERSION.SDK_INT >= versionCode;
	}

	/** 缓存文件可读时为 true */
	public boolean isReadDataCache(String cachefile) {
		// Deserializes the whole object just to test it, and readObject deletes an unreadable file
		// as a side effect.
		return readObject(cachefile) != null;
	}

	/** 保存对象到应用的私有文件 */
	public boolean saveObject(Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			// openFileOutput in MODE_PRIVATE replaces any existing file of that name; any
			// exception, such as a non-serializable field, gives false.
			oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (oos != null) oos.close();
			} catch (Exception e) {
			}
		}
	}

	/** 读取保存的对象, 没有或读不出时为 null */
	public Serializable readObject(String file) {
		// getFileStreamPath points into the same private files directory that openFileOutput
		// writes to.
		if (!getFileStreamPath(file).exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(openFileInput(file));
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// 读不出的缓存文件作废
			getFileStreamPath(file).delete();
			return null;
		} finally {
			try {
				if (ois != null) ois.close();
			} catch (Exception e) {
			}
		}
	}

	/** 手机为响铃模式时应用才发出提示音 */
	public boolean isAppSound() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Vibrate and silent modes both give false.
		return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/** 修改登录用户资料的一项(key 为字段名) */
	public void updateUserinfo(Context context, String key, String value, Callback<JSONObject> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The server is given a field name and its new value; value is sent as a String.
		params.put("uid", getLoginUid());
		params.put("key", key);
		params.put("value", value);
		postWebService(context, callback, null, URLS.USER_EDIT_URL, params);
	}

	/** 上传登录用户的新照片(type 0 为头像)，回答中 "img" 为照片地址 */
	public void uploadNewPhoto(Context context, File file, int type, Callback<JSONObject> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", getLoginUid());
		params.put("type", type);
		// A one-element list makes postWebService take the multipart path.
		List<File> files = new ArrayList<File>();
		files.add(file);
		postWebService(context, callback, null, URLS.USER_IMG_URL, params, files);
	}
}
