/*
 * An ImageView that draws a grey vertical dashed line down its horizontal middle, on top of its
 * image. Dashes and gaps are each 4dp long and the stroke is 3dp wide. The path is rebuilt from
 * the current size on every draw, so the line follows size changes.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draronia.abbus.util.UIUtils;

public class DottedLineImageView extends ImageView {
	private Paint mPaint = new Paint();
	private Path path = new Path();
	/**
	 * Field initialisers run after the superclass constructor, so getContext already returns the
	 * view's context here.
	 */
	private PathEffect effects = new DashPathEffect(new float[] {
			UIUtils.dpi2px(getContext(), 4), UIUtils.dpi2px(getContext(), 4),
			UIUtils.dpi2px(getContext(), 4), UIUtils.dpi2px(getContext(), 4) },
			1);

	public DottedLineImageView(Context context) {
		super(context);
	}

	public DottedLineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DottedLineImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(UIUtils.dpi2px(getContext(), 3));

		// x is half the width, in view-local coordinates. The 3dp grey dashes are drawn over the image because
		// super.onDraw runs first.
		path.reset();
		path.moveTo(getWidth() / 2, 0);
		// The line spans the full height, from 0 to getHeight.
		path.lineTo(getWidth() / 2, getHeight());

		mPaint.setPathEffect(effects);
		canvas.drawPath(path, mPaint);
	}

}
