package com.telnenia.app.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布流程中打开的界面, finished together when the publish screen closes.
 */
public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
