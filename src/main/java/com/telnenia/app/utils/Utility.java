/*
 * Converts dp to pixels using the screen density.
 */
package com.telnenia.app.utils;

import android.content.Context;

/**
 * 界面尺寸工具
 */
public class Utility {

	/**
	 * dp 转成 px（按屏幕密度，四舍五入）
	 */
	public static int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds; for example 3 dp at density 1.5 gives 4.5 + 0.5,
		// which is 5.
		return (int) (dp * scale + 0.5f);
	}
}
