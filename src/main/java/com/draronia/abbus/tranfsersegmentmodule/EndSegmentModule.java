/*
 * Final row of a transfer route's segment list. It shows the icon_seg_end icon and writes its
 * title into the same list_item_segment_up layout used by the start row, hiding that layout's
 * subway icon and subway entry.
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

public class EndSegmentModule extends SegmentModule {

    public EndSegmentModule(TransferDetailActivity detailActivity) {
        super(detailActivity);
    }

    @Override
    public Drawable getDrawble(Context context) {
        Drawable drable = context.getResources().getDrawable(R.drawable.icon_seg_end);
        return drable;
    }

    @Override
    public View createConvertView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when the list passes one in; inflating with a null parent
        // means no layout params from the list are attached at inflate time.
        if (convertView == null) {
            convertView = LayoutInflater.from(mDetailActivity).inflate(R.layout.list_item_segment_up, null);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(getTitle());
        View titleContainerView = convertView.findViewById(R.id.title_container);
        setTitleContainer(titleContainerView);
        return convertView;
    }

    /**
     * Both subway widgets are set to GONE on every bind, not only on first inflation, so a reused
     * view that had them visible comes back without them.
     */
    private void setTitleContainer(View titleContainerView) {
        View ssubwayIcon = titleContainerView.findViewById(R.id.subway_icon);
        ssubwayIcon.setVisibility(View.GONE);
        View subwayView = titleContainerView.findViewById(R.id.subway_entry);
        subwayView.setVisibility(View.GONE);
    }
}
