/*
 * Adapter over Youhui goods entries whose rows come from ListViewUtils.getDiscountGoodsListItem,
 * with flags for an editing mode and for showing downloads.
 */
package com.draronia.abbus.discount;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.abbus.adaptor.BaseListAdapter;
import com.draronia.abbus.types.Group;
import com.draronia.abbus.types.Youhui;
import com.draronia.abbus.util.ListViewUtils;

public class DiscountInnerAdapter extends BaseListAdapter<Youhui> {

	private boolean mIsEditing;
	private Activity mActivity;
	private boolean mShowDownloads;

	/**
	 * Defaults to showing downloads.
	 */
	public DiscountInnerAdapter(Activity activity) {
		this(activity, true);
	}

	public DiscountInnerAdapter(Activity activity, boolean downloads) {
		super(activity, null);
		mActivity = activity;
		mShowDownloads = downloads;
	}

	/**
	 * Notifies so every visible row is rebuilt with the new editing flag.
	 */
	public void toggleEditing() {
		mIsEditing = !mIsEditing;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify; NearByDiscountListAdapter calls notifyDataSetChanged after appending.
	 */
	public void appendDiscounts(Group<Youhui> discounts) {
		getList().addAll(discounts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ListViewUtils.getDiscountGoodsListItem(mActivity, convertView, parent,
				getItem(position), mShowDownloads, mIsEditing, null);
	}

}
