/*
 * Keeps a process-wide stack of live activities so that one screen, every screen of a class, or
 * all screens can be closed. BaseActivity pushes each screen in onCreate and removes it in
 * onDestroy. The lazily created singleton is shared by all callers.
 */
package com.telnenia.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类: keeps the open screens so they can all be closed at once.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		// remove is false for an activity that is not tracked, so only tracked ones are finished;
		// the isFinishing check stops a second finish when called from onDestroy.
		if (activityStack.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 结束指定类名的Activity */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes entries from the stack.
		for (Activity activity : new java.util.ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		// Each pass removes the top entry, so the loop ends once the stack is empty.
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.peek());
		}
	}
}
