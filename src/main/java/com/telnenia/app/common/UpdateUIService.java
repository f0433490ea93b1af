/*
 * A started, never bound service that reloads the current user through AppContext.loadUserinfo and
 * broadcasts the new avatar and nickname. It stops itself with its own start id, either after the
 * callback has run or at once for any op other than 1.
 */
package com.telnenia.app.common;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.telnenia.app.AppContext;
import com.telnenia.app.asynctask.Callback;

import org.json.JSONObject;

/**
 * 更新界面的服务（action "com.telnenia.app.common.UpdateUIService"）。
 * Bundle 中 "op" 为 1 时重新读取当前用户的资料，读到后以
 * "com.51jianren.app.action.APP_LOADUSERINFO" 广播新的头像和昵称，然后停止。
 */
public class UpdateUIService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Bundle bundle = intent != null ? intent.getExtras() : null;
		// A null intent or missing extras count as op 0, so the service simply stops.
		int op = bundle != null ? bundle.getInt("op", 0) : 0;
		if (op == 1) {
			AppContext appContext = (AppContext) getApplication();
			appContext.loadUserinfo(this, new Callback<JSONObject>() {
				@Override
				public void onCallback(JSONObject result) {
					try {
						if (result != null && "GET_USER_INFO_SUCCESS".equals(result.optString("code"))) {
							JSONObject user = new JSONObject(result.getString("user"));
							Intent update = new Intent("com.51jianren.app.action.APP_LOADUSERINFO");
							update.putExtra("avatar", user.optString("avatar"));
							update.putExtra("nickname", user.optString("nickname"));
							sendBroadcast(update);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs on success and on failure alike; stopping with this startId ends the
					// service only if no newer start request has arrived.
					stopSelf(startId);
				}
			});
		} else {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}
}
