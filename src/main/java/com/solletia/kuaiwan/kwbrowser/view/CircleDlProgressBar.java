/*
 * Draws a translucent black pie that covers the part of the view not yet downloaded. It shrinks
 * clockwise as setProgress raises the percentage.
 */
package com.solletia.kuaiwan.kwbrowser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 游戏图标上的圆形下载进度: the part not yet downloaded stays shaded. */
public class CircleDlProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public CircleDlProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.argb(160, 0, 0, 0));
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// Triggers a redraw so onDraw uses the new value.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF oval = new RectF(0, 0, getWidth(), getHeight());
		// At 25 the arc starts at 0° (three o'clock) and sweeps 270° clockwise to twelve o'clock,
		// leaving the first quarter clear. At 100 the sweep is 0.
		canvas.drawArc(oval, -90 + progress * 3.6f, 360 - progress * 3.6f, true, paint);
	}
}
