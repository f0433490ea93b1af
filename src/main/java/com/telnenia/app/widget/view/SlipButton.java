/*
 * On/off switch drawn as a rounded track with a white knob. A finger lift flips the state through
 * performClick, which redraws the switch and tells the OnChangedListener. setCheck changes the
 * state without telling the listener.
 */
package com.telnenia.app.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击（抬起手指）时切换开/关，并通知监听器
 */
public class SlipButton extends View {

	private boolean nowChoose = false;// 当前状态
	private OnChangedListener chgLsn;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// 底色：开为绿色，关为灰色
		paint.setColor(nowChoose ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
		rect.set(0, 0, w, h);
		// A corner radius of half the height makes both ends of the track semicircles.
		canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
		// 滑块：开在右边，关在左边
		paint.setColor(Color.WHITE);
		// The knob radius is 2 px less than half the height. Its centre sits half a height in from
		// the right end when on and from the left end when off, so for a 100×40 view x is 80 or
		// 20.
		float r = h / 2f - 2;
		canvas.drawCircle(nowChoose ? w - h / 2f : h / 2f, h / 2f, r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true keeps the view receiving the whole gesture, so the ACTION_UP that toggles
		// it arrives.
		return true;
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (chgLsn != null) {
			chgLsn.OnChanged(nowChoose);
		}
		return super.performClick();
	}

	/**
	 * 设置状态，不通知监听器
	 */
	public void setCheck(boolean isChecked) {
		nowChoose = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		chgLsn = l;
	}

	public interface OnChangedListener {
		abstract void OnChanged(boolean checkState);
	}
}
