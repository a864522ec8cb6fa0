/*
 * Draws a horizontal dashed line along the top of the view. Dash and gap lengths come from the
 * DivderView attributes, with defaults of 3 and 2, or are fixed at 3 and 2 when the view is built
 * in code.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.draronia.abbus.bus.R;

public class DivderView extends View {

	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private PathEffect mPffects = new DashPathEffect(new float[] { 3, 2 }, 1);
	private int mColor = Color.LTGRAY;
	private boolean isDraw = false;

	public DivderView(Context context) {
		super(context);
		init();
	}

	public DivderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DivderView);
		// Index 0 is the dash length and index 1 the gap; both are read before recycle releases
		// the array.
		int drawSize = a.getInteger(0, 3);
		int drawInterval = a.getInteger(1, 2);
		a.recycle();

		mPffects = new DashPathEffect(new float[] { drawSize, drawInterval }, 1);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The path and paint are set up on the first draw only. Later draws reuse them, so the
		// path is not extended again and keeps the width from the first draw.
		if (!isDraw) {
			isDraw = true;

			mPaint.setColor(mColor);
			int offSetY = 0;
			mPath.moveTo(0, offSetY);
			mPath.lineTo(getWidth(), offSetY);
			mPaint.setPathEffect(mPffects);
			canvas.drawPath(mPath, mPaint);
		} else {
			canvas.drawPath(mPath, mPaint);
		}

	}

	/**
	 * The colour is copied into the paint only in the first onDraw, so it takes effect only when
	 * set before then.
	 */
	public void setColor(int color) {
		mColor = color;
	}

}
