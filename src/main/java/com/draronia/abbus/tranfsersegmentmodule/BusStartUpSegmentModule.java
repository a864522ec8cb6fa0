/*
 * Boarding row for the first ride of a transfer plan. Construction and rendering come entirely
 * from BusUpBaseSegmentModule; only the start icon differs.
 */
package com.draronia.abbus.tranfsersegmentmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.transfer.TransferDetailListAdapter;
import com.draronia.abbus.transfer.TransferList;

import java.util.List;

public class BusStartUpSegmentModule extends BusUpBaseSegmentModule {

	public BusStartUpSegmentModule(TransferDetailActivity activity,List<SegmentModule> segmentMoudles, TransferDetailListAdapter adapter,
			int busIndex,TransferList.BusClusterData busClusterData) {
		// Passes every argument on to the base class unchanged.
		super(activity, segmentMoudles, adapter, busIndex,busClusterData);
	}

	@Override
	public Drawable getDrawble(Context context) {
		Drawable drable = context.getResources().getDrawable(R.drawable.icon_seg_start);
		return drable;
	}
	
}
