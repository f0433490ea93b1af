// Stand-in for the QQ (Tencent open platform) SDK's QQToken: the session (app id, openid,
// access token) that Tencent.getQQToken() hands to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;
	private String openId;
	private String accessToken;
	private long expireTimeInMillis;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** expiresIn: seconds from now, as the login answer gives it. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expireTimeInMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	/** True while an access token is set and not expired. */
	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0
				&& System.currentTimeMillis() < expireTimeInMillis;
	}
}
