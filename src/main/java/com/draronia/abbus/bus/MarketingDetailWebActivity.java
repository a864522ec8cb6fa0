/*
 * Browser page with an extra action-bar button labelled with the winner-list string. The listener
 * compares the action id against the "right_button" id registered in setRightButton, and on a
 * match opens the winner list through Nav.
 */
package com.draronia.abbus.bus;

import android.os.Bundle;

import com.draronia.abbus.util.Nav;
import com.draronia.common.widget.OnActionClickListener;

public class MarketingDetailWebActivity extends BrowserWebActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButton();
	}

	private void setRightButton() {
		addActionBarButton("right_button", 0, R.string.winner_list);
		setOnActionClickListener(mOnActionClickListener);
	}

	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String action, int drawableResource) {
			if ("right_button".equals(action)) {
				Nav.entryWinerList(MarketingDetailWebActivity.this);
			}
		}
	};

}
