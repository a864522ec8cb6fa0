package com.draronia.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行显示的TextView.
 * The text stays on one line and is cut with "..." at the end. setRightSpaceWidth keeps a strip
 * of the given width (dp) free on the right of the view, for an icon beside it.
 */
public class SingleLineTextView extends TextView {

	private int mRightSpaceWidthPx;

	public SingleLineTextView(Context context) {
		super(context);
		init();
	}

	public SingleLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * @param widthDip the free width on the right, in dp. 60 gives 90 px at 240 dpi.
	 */
	public void setRightSpaceWidth(int widthDip) {
		int px = (int) (widthDip * getResources().getDisplayMetrics().density + 0.5f);
		if (px != mRightSpaceWidthPx) {
			mRightSpaceWidthPx = px;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		if (mRightSpaceWidthPx > 0 && mode != MeasureSpec.UNSPECIFIED) {
			int size = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mRightSpaceWidthPx);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
