package com.telnenia.app.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的简单键值 (SharedPreferences "share_data").
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";

	/** 保存: the value is stored with its own type (String, Integer, Boolean, Float, Long). */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	/** 读取: the stored value, whatever its type, or defaultObject when the key is absent. */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Object value = sp.getAll().get(key);
		return value != null ? value : defaultObject;
	}
}
