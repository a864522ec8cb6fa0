package com.draronia.abbus.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The list of buses that pops up under a car marker of NextbusCarsPanel. It sizes itself to its
 * content, and a tap outside closes it. The caller sets the background, which a PopupWindow needs
 * to close on an outside tap.
 */
public class CarsPopupWindow extends PopupWindow {

	private View mAnchor;

	public CarsPopupWindow(View anchor) {
		super(anchor.getContext());
		mAnchor = anchor;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Shows the window below the marker, moved by the offsets in pixels. Nothing happens while it
	 * is already showing.
	 */
	public void show(int xOffset, int yOffset) {
		if (!isShowing()) {
			showAsDropDown(mAnchor, xOffset, yOffset);
		}
	}
}
