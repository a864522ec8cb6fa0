/*
 * Paging adapter that fetches a nearby discount list for bidstr and a coordinate, ten per page,
 * and appends each page to a wrapped DiscountInnerAdapter before notifying the listener.
 */
package com.draronia.abbus.discount;

import android.content.Context;
import android.widget.ListAdapter;

import com.draronia.abbus.adaptor.PageTaskListener;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Group;
import com.draronia.abbus.types.Youhui;
import com.draronia.abbus.types.YouhuiList;
import com.commonsware.cwac.endless.EndlessAdapter;

public class NearByDiscountListAdapter extends EndlessAdapter {
	private int p = 1;
	private int pn = 10;
	private int mTotalPage = 1;
	private DiscountInnerAdapter mInnerAdapter;
	private Exception mException;
	private PageTaskListener<Youhui> mListener;

	public NearByDiscountListAdapter(Context context, ListAdapter wrapped,
			int pendingResource, PageTaskListener<Youhui> listener,String bidstr,String mapx, String mapy) {
		super(context, wrapped, pendingResource);
		// wrapped must be a DiscountInnerAdapter, or this cast throws.
		mInnerAdapter = (DiscountInnerAdapter) wrapped;
		mListener = listener;
		this.bidstr = bidstr;
		this.mapx = mapx;
		this.mapy = mapy;
	}

	private YouhuiList mResult;
	private String bidstr;
	private String mapx;
	private String mapy;
	/**
	 * Fetches page p while p is within mTotalPage and returns whether another page remains. If the
	 * result reports 0 pages, the first call moves p to 2 and returns false; a failed request
	 * keeps its exception and returns false, which stops paging.
	 */
	@Override
	protected boolean cacheInBackground() throws Exception {
		mException = null;
		mResult = null;
		try {
			if(p <= mTotalPage){
				mResult = AbbusApplication.getInstance().
						getHttpRequester().getNearbyDiscountList(bidstr,mapx,mapy,p,pn);
				mTotalPage = mResult.getTotalPage();
				p++;
				mTotalPage = mResult.getTotalPage();
			}
		} catch (Exception e) {
			mException = e;
		}
		return mException == null && p <= mTotalPage;
	}

	@Override
	protected void appendCachedData() {
		if (mResult != null)
			mInnerAdapter.appendDiscounts(mResult.getDiscounts());
		mInnerAdapter.notifyDataSetChanged();
		// The listener is optional; without one a page is still appended. A missing result is
		// reported as an empty Group with 0 totals.
		if (mListener != null) {
			if (mResult != null) {
				mListener.onTaskComplete(mListener, mResult.getDiscounts(),
						mResult.getTotalNum(), p, mResult.getTotalPage(), mException, null);
			} else {
				mListener.onTaskComplete(mListener, new Group<Youhui>(),
						0, p, 0, mException, null);
			}
		}
	}
}
