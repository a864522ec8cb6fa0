/*
 * Adds no behaviour to ScrollView and keeps only the two standard constructors, so it can be used
 * by name in XML.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NextBusScrollView extends ScrollView{

	public NextBusScrollView(Context context) {
		super(context);
	}

	public NextBusScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
