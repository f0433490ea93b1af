/*
 * Clips the ImageView's normal drawing to a circle centred in the view, with a radius of half the
 * shorter side.
 */
package com.telnenia.app.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：把图片裁成控件内最大的圆
 */
public class CircularImage extends ImageView {

	private final Path path = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		path.reset();
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore limit the clip to this draw; for example, a 100x60 view draws inside a
		// circle of radius 30 centred at (50, 30).
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
