/*
 * Segment row for boarding a bus: it passes every constructor argument unchanged to
 * BusUpBaseSegmentModule and only supplies its own segment icon, icon_seg_up.
 */
package com.draronia.abbus.tranfsersegmentmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.transfer.TransferDetailListAdapter;
import com.draronia.abbus.transfer.TransferList;

import java.util.List;

public class BusUpSegmentModule extends BusUpBaseSegmentModule {

    public BusUpSegmentModule(TransferDetailActivity detailActivity, List<SegmentModule> moudleList, TransferDetailListAdapter adapter, int index, TransferList.BusClusterData data) {
        super(detailActivity, moudleList, adapter, index, data);
    }

    @Override
    public Drawable getDrawble(Context context) {
        // The drawable is looked up from the caller's context resources on every call; nothing is
        // cached in the module.
        Drawable drable = context.getResources().getDrawable(R.drawable.icon_seg_up);
        return drable;
    }
}
