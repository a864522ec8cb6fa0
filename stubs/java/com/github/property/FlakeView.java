// Small replacement for the FlakeView of Android's property-animation samples (not available
// here): gold coins that fall down the view and start again at the top. resume() starts the
// animation; it stops when the view leaves its window.
package com.github.property;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.Random;

public class FlakeView extends View {

	/**
	 * Unlike the sample's FlakeView, whose flake count can be raised and lowered by calls, this
	 * stub keeps exactly twelve flakes for the life of the view.
	 */
	private static final int FLAKE_COUNT = 12;

	private final Random mRandom = new Random();
	private final float[] mX = new float[FLAKE_COUNT];
	private final float[] mY = new float[FLAKE_COUNT];
	/** Pixels per second. */
	private final float[] mSpeed = new float[FLAKE_COUNT];
	private final float[] mRadius = new float[FLAKE_COUNT];
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
	private long mLastFrameMillis = -1;
	private boolean mPlaced;

	public FlakeView(Context context) {
		super(context);
		mFill.setColor(Color.rgb(0xFF, 0xC1, 0x25));
		mRim.setColor(Color.rgb(0xE0, 0x8E, 0x0B));
		mRim.setStyle(Paint.Style.STROKE);
		mAnimator.setDuration(1000);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = SystemClock.uptimeMillis();
				if (mLastFrameMillis >= 0) {
					step((now - mLastFrameMillis) / 1000f);
				}
				mLastFrameMillis = now;
				invalidate();
			}
		});
	}

	public void resume() {
		mLastFrameMillis = -1;
		if (!mAnimator.isStarted()) {
			mAnimator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mAnimator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float density = getResources().getDisplayMetrics().density;
		mRim.setStrokeWidth(2 * density);
		for (int i = 0; i < FLAKE_COUNT; i++) {
			mRadius[i] = (8 + mRandom.nextInt(10)) * density;
			mSpeed[i] = (150 + mRandom.nextInt(250)) * density;
			place(i, w, h);
		}
		mPlaced = w > 0 && h > 0;
	}

	/** Puts flake i at a random column, somewhere above the top edge. */
	private void place(int i, int w, int h) {
		mX[i] = mRadius[i] + mRandom.nextFloat() * Math.max(0, w - 2 * mRadius[i]);
		mY[i] = -mRadius[i] - mRandom.nextFloat() * h;
	}

	private void step(float seconds) {
		if (!mPlaced) {
			return;
		}
		for (int i = 0; i < FLAKE_COUNT; i++) {
			mY[i] += mSpeed[i] * seconds;
			if (mY[i] - mRadius[i] > getHeight()) {
				place(i, getWidth(), getHeight());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mPlaced) {
			return;
		}
		for (int i = 0; i < FLAKE_COUNT; i++) {
			canvas.drawCircle(mX[i], mY[i], mRadius[i], mFill);
			canvas.drawCircle(mX[i], mY[i], mRadius[i] * 0.7f, mRim);
		}
	}
}
