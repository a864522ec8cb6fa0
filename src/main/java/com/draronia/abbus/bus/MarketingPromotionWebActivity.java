/*
 * Browser page that adds an action-detail button and intercepts page links. handleUrlLoading
 * checks each URL for three custom markers, logs the matched marker through P.p, and navigates
 * with Nav.
 */
package com.draronia.abbus.bus;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.Nav;
import com.draronia.common.widget.OnActionClickListener;

public class MarketingPromotionWebActivity extends BrowserWebActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButton();
	}

	private void setRightButton() {
		addActionBarButton("right_button", 0, R.string.action_detail);
		setOnActionClickListener(mOnActionClickListener);
	}

	public static final String REPORT_IMMEDIATELY = "abbus-bus://report_immediately";
	public static final String ACTION_DETAIL = "abbus-bus://action_detail";
	public static final String WINNER_LIST = "abbus-bus://winner_list";

	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String action, int drawableResource) {
			if ("right_button".equals(action)) {
				P.p(ACTION_DETAIL);
				Nav.entryActionDetail(MarketingPromotionWebActivity.this);
			}
		}
	};

	@Override
	protected boolean handleUrlLoading(WebView view, String url) {
		// Markers are matched as substrings in a fixed order, so a URL containing several goes to
		// the first match. True is returned for every URL, including empty ones and ones matching
		// no marker.
		if(!TextUtils.isEmpty(url)) {
			if(url.contains(REPORT_IMMEDIATELY)) {
				P.p(REPORT_IMMEDIATELY);
				Nav.entryNearbyLineActivity(this);
			}else if(url.contains(ACTION_DETAIL)) {
				P.p(ACTION_DETAIL);
				Nav.entryActionDetail(this);
			}else if(url.contains(WINNER_LIST)) {
				P.p(WINNER_LIST);
				Nav.entryWinerList(this);
			}
		}
		return true;
	}

}
