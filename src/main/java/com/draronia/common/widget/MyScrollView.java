package com.draronia.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;

/**
 * 引导页的横向翻页控件.
 * Each child fills the whole view, and the children sit side by side. A drag or a fling turns
 * one page. Dragging on past the last page leaves the guide: MainActivity is started with the
 * saved city, as BootActivity starts it, and the hosting activity is finished.
 */
public class MyScrollView extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;
	private static final int SNAP_DURATION = 400;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mCurrentPage;
	private float mLastMotionX;
	private float mDownX;
	private boolean mIsBeingDragged;
	private boolean mIsLeaving;

	public MyScrollView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every page takes all the room the parent offers, whatever the child's own size.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(i * width, 0, (i + 1) * width, height);
			}
		}
		if (changed) {
			mScroller.abortAnimation();
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastMotionX = mDownX;
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// No dragging before the first page. Past the last page the drag goes on, to show
			// that letting go there leaves the guide.
			int target = getScrollX() + deltaX;
			if (target < 0) {
				deltaX = -getScrollX();
			}
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			releaseDrag(velocityX);
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToPage(mCurrentPage);
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	private void releaseDrag(int velocityX) {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		int lastPage = getChildCount() - 1;
		int overLast = getScrollX() - lastPage * width;
		// Past the last page by a quarter of a page, or flung left from it: the guide is over.
		if (mCurrentPage >= lastPage
				&& (overLast > width / 4 || (overLast > 0 && velocityX < -SNAP_VELOCITY))) {
			goToMainActivity();
			return;
		}
		int page;
		if (velocityX > SNAP_VELOCITY && mCurrentPage > 0) {
			page = mCurrentPage - 1;
		} else if (velocityX < -SNAP_VELOCITY && mCurrentPage < lastPage) {
			page = mCurrentPage + 1;
		} else {
			page = (getScrollX() + width / 2) / width;
		}
		snapToPage(page);
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		mCurrentPage = page;
		int delta = page * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
		invalidate();
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Starts MainActivity as BootActivity.gotoMainActivity does, with the saved city in "city".
	 * MainActivity itself turns the guide off for later starts.
	 */
	private void goToMainActivity() {
		if (mIsLeaving) {
			return;
		}
		mIsLeaving = true;
		Context context = getContext();
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("city", AbbusApplication.getInstance().getSettingsManager().getCity());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
