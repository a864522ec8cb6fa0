/*
 * Places children left to right in rows and starts a new row when the running row width reaches
 * the available width. onMeasure measures every child at its natural size, positions all of them
 * at once through layoutChild, and reports the size that pass produced. onLayout is empty, so
 * positions change only when the view is measured again.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class WrapLinearLayout extends LinearLayout {
	private int mHeight;
	private int mWidth;

	public WrapLinearLayout(Context context) {
		super(context);
	}

	public WrapLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure runs first so layoutChild can read the width from getMeasuredWidth.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// UNSPECIFIED specs let each child take its natural size, which may be wider than a row.
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);

			try {
				childView.measure(cellWidthSpec, cellHeightSpec);
			} catch (Exception e) {
			}
		}

		layoutChild();
		// resolveSize clips the computed size to the parent's constraints.
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec),
				resolveSize(mHeight, heightMeasureSpec));
	}

	// Children are already positioned in onMeasure.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * A child wraps only when it is not first in its row and the row total reaches the display
	 * width. Because of >=, two 150-px children in a 300-px row already wrap. The first child in a
	 * row is always placed, even if too wide. Each new row moves down by the wrapping child's
	 * height and margins, not by the tallest child in the row. The final height adds the last
	 * child's height, margins and padding; with no children it is just the padding.
	 */
	private void layoutChild() {
		mWidth = getMeasuredWidth();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int mDisplayWidth = mWidth - paddingLeft - paddingRight;
		int x = 0;
		int cellMarginTop = 0;
		int cellMarginBottom = 0;
		int totalWidth = 0;
		int y = 0;

		int count = getChildCount();
		int cellHeight = 0;

		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			int cellWidth = childView.getMeasuredWidth();
			cellHeight = childView.getMeasuredHeight();

			// Assumes LinearLayout.LayoutParams, which is what children of a LinearLayout carry.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView
					.getLayoutParams();
			int cellMarginLeft = lp.leftMargin;
			int cellMarginRight = lp.rightMargin;
			cellMarginTop = lp.topMargin;
			cellMarginBottom = lp.bottomMargin;

			totalWidth += (cellMarginLeft + cellWidth + cellMarginRight);
			if (x > 0 && totalWidth >= mDisplayWidth) {
				x = 0;
				totalWidth = cellMarginLeft + cellWidth + cellMarginRight;
				y = y + cellMarginTop + cellHeight + cellMarginBottom;
			}

			int left = x + cellMarginLeft + paddingLeft;
			int top = y + cellMarginTop + paddingTop;

			childView.layout(left, top, left + cellWidth, top + cellHeight);
			// x counts from the row start without padding, and padding is added only when left is
			// computed.
			x += cellMarginLeft + cellWidth + cellMarginRight;
		}
		mHeight = y + cellHeight + cellMarginTop + cellMarginBottom
				+ paddingTop + paddingBottom;
	}
}
