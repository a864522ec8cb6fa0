/*
 * A ScrollView that never intercepts touches, so child views always get the touch stream first,
 * and the view scrolls only from touches that no child consumes.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EditScrollView extends ScrollView {

	public EditScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

}
