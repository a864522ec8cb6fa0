/*
 * A RelativeLayout that claims every touch event before its children see it, so the container
 * itself handles taps on anything inside it.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BaiduAdContainer extends RelativeLayout {

	public BaiduAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduAdContainer(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}


}
