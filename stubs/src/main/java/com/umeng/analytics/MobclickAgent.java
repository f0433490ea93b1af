// Stand-in for Umeng analytics' MobclickAgent: the app reports page sessions and events through it;
// this stand-in sends nothing and keeps nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
