/*
 * Robolectric tests of the login screen. Accounts are chosen through system properties, and each
 * QQ, Weibo and WeChat path must end with the app logged in as the uid the server stored for that
 * login type and id, with the screen finishing. clearAccounts removes those properties after each
 * test so that one test's account does not carry into the next.
 */
package com.telnenia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@After
	public void clearAccounts() {
		System.clearProperty("standin.qq.openid");
		System.clearProperty("standin.qq.login");
		System.clearProperty("standin.weibo.uid");
		System.clearProperty("standin.wechat.code");
	}

	/** The uid the server gave to the account of this login type and third-party id. */
	private int serverUid(String type, String id) {
		// The store keys accounts as type:id, for example "1:qq-alice" for a QQ login. A key the
		// server never saw gives null, and unboxing that null throws a NullPointerException.
		return server.store.logins.get(type + ":" + id);
	}

	private void assertLoggedIn(LoginActivity login, String type, String id) {
		await(() -> app().isLogin());
		assertEquals(serverUid(type, id), app().getLoginUid());
		assertTrue(login.isFinishing());
	}

	@Test
	public void qqLoginCreatesTheUserAndClosesTheScreen() {
		System.setProperty("standin.qq.openid", "qq-alice");
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.iv_qq_login).performClick();
		assertLoggedIn(login, "1", "qq-alice");
	}

	@Test
	public void qqLoginWithAnEarlierValidSessionStillLogsIn() {
		System.setProperty("standin.qq.openid", "qq-dave");
		LoginActivity login = launch(LoginActivity.class, null);
		// Logs in to QQ directly first, so the button later finds a valid session and must still
		// log in to the server.
		login.mTencent.login(login, "all", login.new BaseUiListener()); // authorized earlier, no server login
		await(() -> login.mTencent.isSessionValid());
		login.findViewById(R.id.iv_qq_login).performClick();
		assertLoggedIn(login, "1", "qq-dave");
	}

	@Test
	public void weiboLoginCreatesTheUser() {
		System.setProperty("standin.weibo.uid", "wb-bob");
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.iv_weibo_login).performClick();
		assertLoggedIn(login, "2", "wb-bob");
		assertEquals(login.getString(R.string.weibosdk_demo_toast_auth_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatLoginEndsInWXEntryActivity() {
		System.setProperty("standin.wechat.code", "wx-carol");
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.iv_wx_login).performClick();
		Intent answer = shadowOf(app()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Launching WXEntryActivity with the intent the login screen started delivers the WeChat
		// answer to it, and that answer finishes the login.
		launch(WXEntryActivity.class, answer);
		// WeChat gives a code, no openid: the server keys the account by it
		assertLoggedIn(login, "3:token", "wx-carol");
	}

	@Test
	public void qqCancelAndEmptyAnswerOnlyToast() {
		LoginActivity login = launch(LoginActivity.class, null);
		System.setProperty("standin.qq.login", "cancel");
		login.findViewById(R.id.iv_qq_login).performClick();
		// Waits for each answer's toast before changing the property for the next click.
		await(() -> "取消登录".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("standin.qq.login", "null");
		login.findViewById(R.id.iv_qq_login).performClick();
		await(() -> "QQ授权失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void backClosesTheScreen() {
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.ll_login_back).performClick();
		assertTrue(login.isFinishing());
	}
}
