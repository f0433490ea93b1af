/*
 * Holds one popup menu entry: its title and an icon loaded from a drawable resource at
 * construction.
 */
package com.telnenia.app.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 标题栏弹出菜单的一项：图标和文字
 */
public class ActionItem {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
