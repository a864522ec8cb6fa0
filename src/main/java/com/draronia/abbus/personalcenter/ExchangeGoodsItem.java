/*
 * Supplies the personal-center list with a single lazily created ExchangeGoodsView, bound to the
 * constructor's activity.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.abbus.widget.ExchangeGoodsView;

public class ExchangeGoodsItem extends PersonCenterDataAbstract {
	private ExchangeGoodsView mHorizontalListView;
	private Activity mActivity;
	public ExchangeGoodsItem(PersonalCenterActivity personalCenterActivity) {
		mActivity = personalCenterActivity;
	}

	@Override
	public View createView(Activity activity, int type, View convertView,
			ViewGroup parent) {
		// Ignores the activity, type and convertView arguments and returns the same cached view on
		// every call.
		if (mHorizontalListView == null) {
			mHorizontalListView = new ExchangeGoodsView(mActivity);
		}
		return mHorizontalListView;
	}

}
