/*
 * A vertical ScrollView that also takes over touch gestures moving close to horizontally, keeping
 * them from its children, and reports each such move's direction to an optional listener. Every
 * intercepted event is fed to a GestureDetector whose onScroll flags the gesture when a move is
 * under SCROLL_ANGLE degrees from horizontal. onInterceptTouchEvent clears that flag at down, up
 * and cancel, and intercepts while either the flag or ScrollView's own logic asks for it.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 禁止水平滑动
 * 
 */
public class ForbiddenScrollView extends ScrollView {
    private static final String TAG = "ForbiddenScrollView";
    /**
     * Degrees from the horizontal axis; moves flatter than this count as horizontal.
     */
    protected static final double SCROLL_ANGLE = 30.0;

    public interface OnScrollHListener {
        public void onScrollHListener(boolean isToRight);
    }

    private OnScrollHListener mOnScrollHListener;
    private GestureDetector mGesturDetector;
    /**
     * Once set, stays true until the next down, up or cancel, so the rest of the gesture stays
     * intercepted.
     */
    private boolean mIsBeingDragged = false;

    public ForbiddenScrollView(Context context) {
        super(context);
        init();
    }

    public ForbiddenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ForbiddenScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mGesturDetector = new GestureDetector(getContext(), mGestureListener);
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            log("onSingleTabUp");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            log("distanceX = " + distanceX);
            boolean isInterceptScroll = false;
            // Absolute distances keep the angle between 0 and 90 degrees in any direction; e.g.
            // distanceX 10 and distanceY 3 give about 16.7 degrees and intercept, while 3 and 10
            // give about 73.3 and leave the move to vertical scrolling.
            double angle = Math.atan2(Math.abs(distanceY), Math.abs(distanceX));
            log("angle-->" + angle / Math.PI * 180);
            if (angle / Math.PI * 180 < SCROLL_ANGLE) {
                isInterceptScroll = true;
                if (mOnScrollHListener != null) {
                    // GestureDetector's distanceX is the previous position minus the current one,
                    // so a negative value means the finger moved right.
                    mOnScrollHListener.onScrollHListener(distanceX < 0);
                }
                mIsBeingDragged = true;
            }
            return isInterceptScroll;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {

        }

        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1,
                float arg2, float arg3) {
            log("onFling");

            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            log("onDown");
            return false;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        log("onInterceptTouchEvent");
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN ||action == MotionEvent.ACTION_CANCEL|| action == MotionEvent.ACTION_UP) {
            // 手势开始或结束时重置水平拖动状态
            mIsBeingDragged = false;
        }
        // The detector's return value is ignored; only the flag set in onScroll affects
        // interception.
        mGesturDetector.onTouchEvent(ev);
        boolean scrollInterceptEventHandled = super.onInterceptTouchEvent(ev);
        return scrollInterceptEventHandled || mIsBeingDragged;
    }

    public void setOnScrollHListener(OnScrollHListener onScrollHListener) {
        mOnScrollHListener = onScrollHListener;
    }
    
    private void log(String string) {
        Log.d(TAG, string);
    }
}
