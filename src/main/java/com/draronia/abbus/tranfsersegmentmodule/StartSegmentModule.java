/*
 * First row of a transfer route's segment list: it shows the icon_seg_start drawable and writes
 * its title into the list_item_segment_up layout, reusing a recycled view when one is passed in.
 */
package com.draronia.abbus.tranfsersegmentmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferDetailActivity;

public class StartSegmentModule extends SegmentModule {

    public StartSegmentModule(TransferDetailActivity detailActivity) {
        super(detailActivity);
    }

    @Override
    public Drawable getDrawble(Context context) {
        Drawable drable = context.getResources().getDrawable(R.drawable.icon_seg_start);
        return drable;
    }

    @Override
    public View createConvertView(int position, View convertView, ViewGroup parent) {
        // Unlike the end row, nothing here touches the subway widgets of the shared layout, so
        // their visibility stays as the layout or the reused view left it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mDetailActivity).inflate(R.layout.list_item_segment_up, null);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(getTitle());
        return convertView;
    }
}
