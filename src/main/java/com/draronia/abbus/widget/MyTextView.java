package com.draronia.abbus.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * The target-station text of a row in NextbusCarsPanel's bus popup. It behaves as a plain
 * TextView: the panel only sets its text, colour and size.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}
}
