/*
 * Static helpers that write or read one int, boolean or String value under a key in the private
 * SharedPreferences file named by setting.
 */
package com.telnenia.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
	/**
	 * 保存数据
	 * @param context
	 * @param setting
	 * @param key
	 * @param value
	 */
	public static void putValue(Context context, String setting, String key, int value){
		SharedPreferences.Editor sp = context.getSharedPreferences(setting, Activity.MODE_PRIVATE).edit();
		sp.putInt(key, value);
		// commit writes synchronously before returning; its success flag is ignored.
		sp.commit();
	}
	
	public static void putValue(Context context, String setting, String key, boolean value){
		SharedPreferences.Editor sp = context.getSharedPreferences(setting, Activity.MODE_PRIVATE).edit();
		sp.putBoolean(key, value);
		sp.commit();
	}
	
	public static void putValue(Context context, String setting, String key, String value){
		SharedPreferences.Editor sp = context.getSharedPreferences(setting, Activity.MODE_PRIVATE).edit();
		sp.putString(key, value);
		sp.commit();
	}
	
	
	/**
	 * 获取数据
	 * @param context
	 * @param setting
	 * @param key
	 * @param defValue
	 */
	public static int getValue(Context context, String setting, String key, int defValue){
		SharedPreferences sp = context.getSharedPreferences(setting, Activity.MODE_PRIVATE);
		// Returns defValue when the key is absent; a value stored under the key with another type
		// makes SharedPreferences throw ClassCastException.
		return sp.getInt(key, defValue);
	}
	
	public static boolean getValue(Context context, String setting, String key, boolean defValue){
		SharedPreferences sp = context.getSharedPreferences(setting, Activity.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	public static String getValue(Context context, String setting, String key, String defValue){
		SharedPreferences sp = context.getSharedPreferences(setting, Activity.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
}
