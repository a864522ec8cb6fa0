/*
 * Walking leg of a transfer route. Its title joins the walk distance formatted by NumberUtils with
 * an optional direction in parentheses, and it uses its own foot layout, reported as view type 1.
 * After setClickable(true), the title acts as a link that logs an analytics event and asks the
 * activity to open the transfer map at this segment's data; otherwise the map hint is hidden and
 * the title disabled.
 */
package com.draronia.abbus.tranfsersegmentmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.util.NumberUtils;

public class FootSegmentModule extends SegmentModule {

    /**
     * Same object as the inherited mDetailActivity, kept under a second field that the click
     * listener reads.
     */
    private TransferDetailActivity mTransferDetailActivity;
    private boolean mIsClickable;

    public FootSegmentModule(TransferDetailActivity detailActivity) {
        super(detailActivity);
        mTransferDetailActivity = detailActivity;
    }

    @Override
    public boolean isFootType() {
        return true;
    }

    @Override
    public Drawable getDrawble(Context context) {
        Drawable drable = context.getResources().getDrawable(R.drawable.icon_seg_foot);
        return drable;
    }

    /**
     * Example: with direct "north" the title is 步行, then the formatted distance, then "(north)"; a
     * null or empty direct adds nothing after the distance.
     */
    public void setTitle(int footDist, String direct) {
        String footDisStr = NumberUtils.formatMeterToKilo2(footDist);
        super.setTitle("步行" + footDisStr + ((TextUtils.isEmpty(direct)) ? "" : "(" + direct + ")"));
    }

    @Override
    public View createConvertView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mDetailActivity).inflate(R.layout.list_item_segment_foot, null);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(getTitle());

        // Both branches set visibility and enabled state explicitly because a reused row may still
        // carry the other state; a disabled title does not fire its click listener even if one was
        // attached earlier.
        if (canClick()) {
            convertView.findViewById(R.id.go_to_map).setVisibility(View.VISIBLE);
            titleView.setEnabled(true);
            titleView.setOnClickListener(mGotoTransferMapClickListener);
        } else {
            convertView.findViewById(R.id.go_to_map).setVisibility(View.INVISIBLE);
            titleView.setEnabled(false);
        }
        return convertView;
    }

    private boolean canClick() {
        return mIsClickable;
    }

    private android.view.View.OnClickListener mGotoTransferMapClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UMengStatisticalUtil.onEvent(mTransferDetailActivity, "EVNET_ID_TRANSFER_DETAIL_CLICK_FOOT");
            if (mTransferDetailActivity != null) {
                mTransferDetailActivity.gotoTransferMapActivityFromStep(data);
            }
        }
    };

    @Override
    public int getViewType() {
        return 1;
    }

    public void setClickable(boolean b) {
        mIsClickable = b;
    }
}
