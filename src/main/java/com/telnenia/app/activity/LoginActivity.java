/*
 * Lets the user sign in through WeChat, Sina Weibo or QQ, and hands the resulting token to the
 * server login in AppContext. A click goes to one of three invoke methods. Weibo and QQ report
 * back through onActivityResult, which forwards each result to SsoHandler and mTencent so their
 * listeners fire. Valid Weibo and QQ tokens are saved with AccessTokenKeeper, then loginT gets the
 * token, the user id, a platform code (1 for QQ, 2 for Weibo) and AppContext's latitude and
 * longitude. The WeChat request is only sent here; its reply is not handled in this class.
 */
package com.telnenia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.AccessTokenKeeper;
import com.telnenia.app.common.Constants;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.utils.GenerateRandomUtils;
import com.telnenia.app.utils.StringUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * onCreate sets listeners on these views right after setContentView, so they must be injected
	 * from these layout ids by then.
	 */
	@ViewInject(id = R.id.iv_wx_login)
	private ImageView ivWXLogin;
	@ViewInject(id = R.id.iv_weibo_login)
	private ImageView ivWeiboLogin;
	@ViewInject(id = R.id.iv_qq_login)
	private ImageView ivQQLogin;
	@ViewInject(id = R.id.ll_login_back)
	private LinearLayout llLoginBack;

	/**
	 * Holds this activity so the anonymous listeners and SDK callbacks can pass it to toasts,
	 * token storage and login.
	 */
	private Context mContext;
	private AppContext appContext;
	/**
	 * Stays null until the first Weibo click; onActivityResult checks it before forwarding.
	 */
	private SsoHandler mSsoHandler;
	/**
	 * Set by AuthListener.onComplete, which parses it from the Weibo result bundle.
	 */
	private Oauth2AccessToken mAccessToken;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		appContext = (AppContext) getApplication();
		ivWXLogin.setOnClickListener(this);
		ivQQLogin.setOnClickListener(this);
		ivWeiboLogin.setOnClickListener(this);
		llLoginBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.ll_login_back:
			finish();
			break;
		case R.id.iv_wx_login:
			invokeWXAuth();
			break;
		case R.id.iv_weibo_login:
			invokeWBAuth();
			break;
		case R.id.iv_qq_login:
			invokeQQAuth();
			break;
		}
	}

	/**
	 * The toast only warns; the request is built and sent in either case. It asks for the
	 * snsapi_userinfo scope and carries a new six-character random state each time.
	 */
	private void invokeWXAuth() {
		MobclickAgent.onEvent(this, "weixinLoginEvent");
		if (!wxapi.openWXApp()) {
			MyToast.Show(this, "若要正常登录请下载微信客户端", 1000);
		}
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = GenerateRandomUtils.generateRandomCharAndNumber(6);
		wxapi.sendReq(req);
	}

	private void invokeQQAuth() {
		MobclickAgent.onEvent(this, "qqLoginEvent");
		// A session that is already valid goes to the server as it is, without a new QQ login.
		if (!mTencent.isSessionValid()) {
			// "all" requests every QQ scope. The reply arrives through BaseUiListener.onComplete,
			// which passes the JSON, or null, to this doComplete override.
			mTencent.login(this, "all", new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					String openid = "";
					String expires_in = "";
					String accessToken = "";

					if (values == null) {
						MyToast.Show(mContext, "QQ授权失败", 1000, Gravity.NO_GRAVITY, 200);
					} else {
						try {
							// Only a JSON object whose ret field exists and equals "0" counts as
							// success. Any other reply, and any JSON exception, ends with nothing
							// stored and no message.
							if (values.toString().startsWith("{")
									&& !values.isNull("ret")) {
								if (values.getString("ret").equals("0")) {
									// A missing field becomes an empty string, so
									// writeQqAccessToken and loginT get no null values from this
									// branch.
									if (values.isNull("openid")) {
										openid = "";
									} else {
										openid = values.getString("openid");
									}
									if (values.isNull("expires_in")) {
										expires_in = "";
									} else {
										expires_in = values
												.getString("expires_in");
									}
									if (values.isNull("access_token")) {
										accessToken = "";
									} else {
										accessToken = values
												.getString("access_token");
									}
									AccessTokenKeeper.writeQqAccessToken(
											mContext, openid, accessToken,
											expires_in);
									// 主动向服务器授权
									appContext.loginT(mContext, accessToken,
											openid, "", 1, appContext.latitude,
											appContext.longitude);
								}
							}
						} catch (Exception e) {

						}
					}
				}
			});
		} else {
			appContext.loginT(mContext, mTencent.getQQToken().getAccessToken(),
					mTencent.getQQToken().getOpenId(), "", 1, appContext.latitude,
					appContext.longitude);
		}
	}

	private void invokeWBAuth() {
		MobclickAgent.onEvent(this, "sinaLoginEvent");
		// A new SsoHandler is created on each click and replaces the old one, so onActivityResult
		// forwards only to the latest.
		mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDKs open their own screens and return here, and their callbacks depend on this
		// forwarding.
		if (null != mSsoHandler) {
			/**
			 * 使用SSO授权必须添加如下代码
			 */
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Called for every request code, whether or not the result came from QQ.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 微博OAuth用户信息获取
	 * 
	 * @param mAccessToken
	 */
	final private void weiboOAuthUserInfo(final Oauth2AccessToken mAccessToken) {
		// Runs in three stages through doAsync. The first is an empty pre-step. The second is a
		// background GET to the Weibo user-show API with uid and access_token as query parameters.
		// The third is a callback that receives the parsed JSON.
		doAsync(new CallEarliest<JSONObject>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uid", mAccessToken.getUid());
				params.put("access_token", mAccessToken.getToken());
				String url = HttpUtil._MakeURL(mContext,
						Constants.WEIBO_USER_SHOW_API, params);
				String result = HttpUtil.http_get(url);

				JSONObject json = null;
				// A blank reply, or one not starting with "{", yields null, which the callback
				// treats as failure.
				if (!StringUtils.isEmpty(result) && result.startsWith("{")) {
					json = new JSONObject(result);
				}
				return json;
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				try {
					// On failure the toast appears and the activity closes.
					if (result == null) {
						MyToast.Show(mContext, "获取微博授权用户信息失败", 1000, Gravity.NO_GRAVITY, -100);
						finish();
					} else {
						// getString throws if a key is absent. That skips the login, and the catch
						// only prints the stack trace.
						String idstr = result.getString("idstr");
						String nickname = result.getString("screen_name");
						String sex = result.getString("gender");
						String province = result.getString("province");
						String city = result.getString("city");
						String description = result.getString("description");
						String headimgurl = result
								.getString("profile_image_url");
						// 主动向服务器授权
						appContext.login(mContext, idstr, nickname, headimgurl,
								sex, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getQQUserInfo(final String accessToken, final String openid) {
		// Uses the token held by mTencent, so it needs a current QQ session. On success it calls
		// login with openid, nickname, the figureurl_qq_1 avatar, gender and platform code 1.
		userInfo = new UserInfo(mContext, mTencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				if (response != null) {
					try {
						// If the response is not a JSONObject, the cast throws and the empty catch
						// swallows it, so no login happens.
						JSONObject json = (JSONObject) response;
						if (json != null && json.toString().startsWith("{")) {
							String headimg;
							String nickname;
							String sex;
							if (!json.isNull("ret")) {
								if (json.getString("ret").equals("0")) {
									if (json.isNull("figureurl_qq_1")) {
										headimg = "";
									} else {
										headimg = json
												.getString("figureurl_qq_1");
									}
									if (json.isNull("nickname")) {
										nickname = "";
									} else {
										nickname = json.getString("nickname");
									}
									if (json.isNull("gender")) {
										sex = "";
									} else {
										sex = json.getString("gender");
									}
									// 主动向服务器授权
									appContext.login(mContext, openid,
											nickname, headimg, sex, 1);
								}
							}
						}
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(UiError error) {
				// Only errors produce a message; a cancelled profile request does nothing.
				MyToast.Show(mContext, "获取信息错误", 1000);
			}
		});
	}

	/**
	 * 微博授权回调接口
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// If the token is valid, it is saved, a success toast is shown and loginT is called
			// with platform code 2. Otherwise the failure toast includes the bundle's code field
			// when it is present.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
				Toast.makeText(LoginActivity.this,
						R.string.weibosdk_demo_toast_auth_success,
						Toast.LENGTH_LONG).show();

				// 主动向服务器授权
				appContext.loginT(mContext, mAccessToken.getToken(),
						mAccessToken.getUid(), "", 2, appContext.latitude,
						appContext.longitude);

			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this,
					R.string.weibosdk_demo_toast_auth_canceled,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Adapts the QQ listener: a non-null response is cast to JSONObject, a null one stays null,
	 * and the result goes to doComplete. Errors are ignored, and a cancel shows a toast.
	 */
	class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			JSONObject values = null;
			if (null != response) {
				values = (JSONObject) response;
			}
			doComplete(values);
		}

		/**
		 * Does nothing by default; invokeQQAuth overrides it to read the token fields.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {
			MyToast.Show(mContext, "取消登录", 1000);
		}
	}
}
