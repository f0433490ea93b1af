/*
 * A TextSwitcher whose two child TextViews come from makeView. Each setText fades the current text
 * out over 300 ms while the new text fades in.
 */
package com.telnenia.app.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 滚动播报的文字（兑换记录）：每次 setText 换上一条新的文字，旧的淡出、新的淡入
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFactory must come before any setText, because it creates the two children the
		// switcher alternates between.
		setFactory(this);
		AlphaAnimation in = new AlphaAnimation(0f, 1f);
		in.setDuration(300);
		AlphaAnimation out = new AlphaAnimation(1f, 0f);
		out.setDuration(300);
		setInAnimation(in);
		setOutAnimation(out);
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setSingleLine(true);
		t.setTextSize(13);
		return t;
	}
}
