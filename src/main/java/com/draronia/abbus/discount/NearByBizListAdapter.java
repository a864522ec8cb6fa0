/*
 * Paging adapter that fetches nearby business discounts page by page and appends them to a wrapped
 * BizListInnerAdapter. cacheInBackground fetches the next page into mResult and mException;
 * appendCachedData then adds it and reports to the listener.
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

public class NearByBizListAdapter extends EndlessAdapter {
	private int p = 1;
	private int pn = 10;
	private int mTotalPage = 1;
	private BizListInnerAdapter mInnerAdapter;
	private Exception mException;
	private PageTaskListener<Youhui> mListener;

	public NearByBizListAdapter(Context context, ListAdapter wrapped,
			int pendingResource, PageTaskListener<Youhui> listener,String city,String mapx, String mapy,String radius) {
		super(context, wrapped, pendingResource);
		// wrapped must be a BizListInnerAdapter, or this cast throws.
		mInnerAdapter = (BizListInnerAdapter) wrapped;
		mListener = listener;
		this.city = city;
		this.mapx = mapx;
		this.mapy = mapy;
		this.radius = radius;
	}

	private YouhuiList mResult;
	private String city = "北京";
	private String radius = "1000";
	private String mapx;
	private String mapy;
	/**
	 * Returns whether more pages remain. mTotalPage starts at 1, so page 1 is always requested.
	 * With 3 pages in total, page 1 leaves p at 2 and returns true, while page 3 leaves p at 4 and
	 * returns false. An exception is kept for the listener and also returns false.
	 */
	@Override
	protected boolean cacheInBackground() throws Exception {
		mException = null;
		mResult = null;
		try {
			if(p <= mTotalPage){
				mResult = AbbusApplication.getInstance().
						getHttpRequester().getNearByBizList(city,mapx,mapy,radius,p,pn);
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
		if (mResult != null) {
			mInnerAdapter.appendDiscounts(mResult.getDiscounts());}
		mInnerAdapter.notifyDataSetChanged();
		if(mResult != null){
			// p already holds the next page number here.
			mListener.onTaskComplete(mListener, mResult.getDiscounts(),
					mResult.getTotalNum(), p, mResult.getTotalPage(), mException, null);
		}else{
			mListener.onTaskComplete(mListener, new Group<Youhui>(),
					0, p, 0, mException, null);
		}
	}
}
