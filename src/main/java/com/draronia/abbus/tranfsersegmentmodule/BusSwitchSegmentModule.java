/*
 * Boarding row for a transfer to another line within a plan. Construction and rendering come from
 * BusUpBaseSegmentModule; only the transfer icon differs.
 */
package com.draronia.abbus.tranfsersegmentmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.transfer.TransferDetailListAdapter;
import com.draronia.abbus.transfer.TransferList;

import java.util.List;

public class BusSwitchSegmentModule extends BusUpBaseSegmentModule{

	public BusSwitchSegmentModule(TransferDetailActivity activity,List<SegmentModule> segmentMoudles, TransferDetailListAdapter adapter,
			int busIndex,TransferList.BusClusterData busClusterData) {
		// Passes every argument on to the base class unchanged.
		super(activity, segmentMoudles, adapter, busIndex,busClusterData);
	}

	@Override
	public Drawable getDrawble(Context context) {
		Drawable drable = context.getResources().getDrawable(R.drawable.icon_seg_transfer);
		return drable;
	}
}
