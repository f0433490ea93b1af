/*
 * Base screen for the app's activities: registers itself with AppManager and creates the WeChat,
 * QQ and Weibo SDK handles in onCreate. It fills @ViewInject fields by reflection whenever the int
 * layout overload of setContentView is used, and passes background work through to AsyncTaskUtils.
 */
package com.telnenia.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.telnenia.app.AppManager;
import com.telnenia.app.asynctask.AsyncTaskUtils;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 界面基类: injects the @ViewInject fields in setContentView, runs background work through
 * AsyncTaskUtils and holds the sign-in SDK handles that the screens share.
 */
public class BaseActivity extends Activity {

	protected IWXAPI wxapi;
	protected Tencent mTencent;
	protected WeiboAuth mWeiboAuth;
	/** 屏幕宽度(px) */
	protected int screenW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		screenW = getResources().getDisplayMetrics().widthPixels;
		// Each screen creates and registers its own WeChat API handle with the same app id.
		wxapi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
		wxapi.registerApp(Constants.WX_APP_ID);
		mTencent = Tencent.createInstance(Constants.QQ_APP_ID, getApplicationContext());
		mWeiboAuth = new WeiboAuth(this, Constants.WEIBO_APP_KEY, Constants.WEIBO_REDIRECT_URL, Constants.WEIBO_SCOPE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// By now the activity is finishing, so AppManager only drops it from its stack without
		// calling finish again.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after inflation so findViewById can find the views; the View-argument
		// overloads of setContentView skip it.
		injectViews();
	}

	/** 注入 @ViewInject 标注的控件 */
	private void injectViews() {
		// Walks from the concrete class up to, but not including, BaseActivity, so annotated
		// fields at every subclass level are filled; an id missing from the layout leaves its
		// field null.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public <T> void doAsync(CallEarliest<T> callEarliest, Callable<T> callable, Callback<T> callback) {
		AsyncTaskUtils.doAsync(callEarliest, callable, callback);
	}
}
