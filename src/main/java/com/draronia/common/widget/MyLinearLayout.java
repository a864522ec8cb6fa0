package com.draronia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The clickable line area of a station's line row, declared in the row layout by this name. It
 * behaves as a plain LinearLayout: the adapter only sets its click listener.
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
