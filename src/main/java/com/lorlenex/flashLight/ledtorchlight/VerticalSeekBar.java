package com.lorlenex.flashLight.ledtorchlight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: drawn along its height and set by touches along it, the top giving
 * the maximum.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// turned, the bar's left padding lies at the bottom and its right padding at the top
		float fromBottom = getHeight() - getPaddingLeft() - event.getY();
		setProgress(Math.round(getMax() * fromBottom
				/ (getHeight() - getPaddingLeft() - getPaddingRight())));
		// the thumb is placed from the size, which is turned
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		return true;
	}
}
