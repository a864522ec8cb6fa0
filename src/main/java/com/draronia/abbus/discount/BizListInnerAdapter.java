/*
 * Adapter over Youhui discount entries that builds each row with
 * ListViewUtils.getDiscountBizsListItemNew and grows as pages arrive.
 */
package com.draronia.abbus.discount;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.abbus.adaptor.BaseListAdapter;
import com.draronia.abbus.types.Youhui;
import com.draronia.abbus.util.ListViewUtils;

import java.util.List;

public class BizListInnerAdapter extends BaseListAdapter<Youhui> {

	public BizListInnerAdapter(Activity activity, List<Youhui> discounts) {
		super(activity, discounts);
	}

	/**
	 * Adds to the backing list without notifying; NearByBizListAdapter calls notifyDataSetChanged
	 * right after.
	 */
	public void appendDiscounts(List<Youhui> datas) {
		getList().addAll(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ListViewUtils.getDiscountBizsListItemNew(mActivity, convertView, parent, getItem(position));
	}
}
