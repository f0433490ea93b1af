/*
 * Static third-party settings: app ids for QQ and WeChat, and the Weibo app key, redirect, scope
 * and user-info endpoint.
 */
package com.telnenia.app.common;

/**
 * 第三方平台（QQ、微信、新浪微博）的应用配置
 */
public class Constants {

	// QQ
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	// 微信
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	// 新浪微博
	public static final String WEIBO_APP_KEY = "YOUR_SINA_APP_KEY";
	/**
	 * Must match the redirect registered for the Weibo app key, as OAuth requires.
	 */
	public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String WEIBO_SCOPE = "all";
	// 微博用户信息（uid, access_token）
	public static final String WEIBO_USER_SHOW_API = "https://api.weibo.com/2/users/show.json";
}
