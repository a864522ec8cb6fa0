/*
 * A vertical LinearLayout that moves its children after normal layout so each child's vertical
 * centre lands on the value a subclass gives for its position. Subclasses supply the item count,
 * the views, each centre and the spacing; reCreateAllViews rebuilds the children from them. Height
 * is set from the count and the spacing rather than from the children.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.draronia.abbus.util.UIUtils;

/**
 * 子View按getCenterYDIP给出的中点Y轴位置纵向排列。
 */

public abstract class CenterPointVPanel extends LinearLayout {

	public CenterPointVPanel(Context context) {
		super(context);
		init();
	}

	public CenterPointVPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	protected abstract int getViewCenterIntervalPX();//计算得到View之间间隔像素

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = this.getMeasuredWidth();
		// Height is (count − 1) × interval + 100, passed through dpi2px; with 3 items and an
		// interval of 50, that is dpi2px(200).
		int measuredHeight = dpi2px((getCount() - 1) * getViewCenterIntervalPX() + 100);

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	protected int dpi2px(int dpi) {
		return UIUtils.dpi2px(getContext(), dpi);
	}

	protected abstract int getCount();

	protected abstract View getView(int position);

	protected abstract int getCenterYDIP(int position); //获取中点的Y轴位置

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Super positions the children first, so each keeps the left offset from horizontal
		// centring; only top and bottom are replaced.
		super.onLayout(changed, l, t, r, b);

		for (int position = 0; position < getChildCount(); position++) {
			View child = getChildAt(position);
			int childl = child.getLeft();
			int centerY = getCenterYDIP(position);
			// A centre of 120 and a 40px-tall child give top 100 and bottom 140.
			int childt = centerY - child.getMeasuredHeight() / 2;
			int childr = childl + child.getMeasuredWidth();
			int childb = childt + child.getMeasuredHeight();
			child.layout(childl, childt, childr, childb);
		}

	}

	public void reCreateAllViews() {
		// Old children are removed first, so child indexes match the positions passed to getView
		// and used in onLayout.
		removeAllViews();
		for (int i = 0; i < getCount(); i++) {
			addView(getView(i));
		}
	}



}
