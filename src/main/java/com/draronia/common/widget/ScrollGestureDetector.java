/*
 * Touch listener that turns GestureDetector scroll callbacks into start, scroll and finish events.
 * mIsScrolling, shared by onTouch and the inner listener, makes onScrollStart fire only on the
 * first scroll callback of a gesture.
 */
package com.draronia.common.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ScrollGestureDetector implements View.OnTouchListener {

	public ScrollGestureDetector(ScrollGestureListener listener) {
		mListener = listener;
		mGestureDetector = new GestureDetector(mOnGestureListener);
	}

	public interface ScrollGestureListener {
		void onScrollStart();

		void onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY);

		void onScrollFinish();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// ACTION_UP or ACTION_CANCEL ends a scroll. onScrollFinish fires once for each
			// scroll that started.
			if (mIsScrolling) {
				mIsScrolling = false;
				if (mListener != null) {
					mListener.onScrollFinish();
				}
			}
		}

		// Returning false leaves the touch to the view's own handling.
		return false;
	}

	private boolean mIsScrolling = false;
	private GestureDetector mGestureDetector;
	private ScrollGestureListener mListener;
	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent move,
				float distanceX, float distanceY) {
			// Start is reported only while the flag is clear; the flag is set even with no
			// listener.
			if (!mIsScrolling && mListener != null) {
				mListener.onScrollStart();
			}
			mIsScrolling = true;
			if (mListener != null) {
				mListener.onScroll(event1, move, distanceX, distanceY);
			}
			// Returning false does not stop the detector from reporting later scroll steps.
			return false;
		}

	};
}
