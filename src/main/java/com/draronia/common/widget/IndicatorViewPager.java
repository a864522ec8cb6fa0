/*
 * A ViewPager that draws a left arrow while a page exists before the current one, and a right
 * arrow while one exists after it. The arrows come from attributes 0 and 1. The pager refuses all
 * touch input, so pages change only through code. Both arrows are centred vertically on the
 * drawing rect and sized by the left drawable.
 */
package com.draronia.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.draronia.abbus.bus.R;

public class IndicatorViewPager extends ViewPager {
    private Drawable mLeftIndicator;
    private Drawable mRightIndicator;

    private int mIndicatorWidth, mIndicatorHeight;
    private boolean mIsShowIndicator;

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mIsShowIndicator = true;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IndicatorViewPager);
        mLeftIndicator = a.getDrawable(0);
        mRightIndicator = a.getDrawable(1);
        a.recycle();

        // The left drawable must be given: its intrinsic size is read here and used for both
        // arrows.
        mIndicatorWidth = mLeftIndicator.getIntrinsicWidth();
        mIndicatorHeight = mLeftIndicator.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super, so the arrows lie over the pages. The drawing rect includes the
        // scroll offset, so the arrows stay at the visible edges.
        super.draw(canvas);
        if (getAdapter() != null) {
            Rect rect = new Rect();
            getDrawingRect(rect);

            // draw left indicator
            if (getCurrentItem() > 0 && mLeftIndicator != null
                    && mIsShowIndicator) {
                // Vertical centring: with a height of 200 and an arrow height of 40, the arrow
                // spans 80 to 120 below the top.
                mLeftIndicator.setBounds(rect.left, rect.top
                        + (rect.height() - mIndicatorHeight) / 2, rect.left
                        + mIndicatorWidth, rect.top
                        + (rect.height() + mIndicatorHeight) / 2);
                mLeftIndicator.draw(canvas);
            }
            // With 3 pages and current item 2, there is no right arrow.
            if (getCurrentItem() < getAdapter().getCount() - 1
                    && mRightIndicator != null && mIsShowIndicator) {
                mRightIndicator.setBounds(rect.right - mIndicatorWidth, rect.top
                        + (rect.height() - mIndicatorHeight) / 2, rect.right,
                        rect.top + (rect.height() + mIndicatorHeight) / 2);
                mRightIndicator.draw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent stops all swiping. Touches still reach the
        // child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public void setIsShowIndicator(boolean isShow) {
        mIsShowIndicator = isShow;
    }

    public boolean getIsShowIndicator() {
        return mIsShowIndicator;
    }
}
