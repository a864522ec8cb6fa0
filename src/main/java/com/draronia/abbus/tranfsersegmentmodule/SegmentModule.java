/*
 * Base row model for the transfer detail list. It holds the segment title, a type code, a shrink
 * flag, the bus segment data and the owning activity. Subclasses override getDrawble,
 * createConvertView and getViewType to give their icon and row view; the base versions throw,
 * return null and return 0.
 */
package com.draronia.abbus.tranfsersegmentmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.transfer.TransferList;

public class SegmentModule {

    public static final int SEGMENT_TYPE_FOOT = 0;

    public static final int SEGMENT_TYPE_START = 4;

    public static final int SEGMENT_TYPE_END = 5;

    public static final int SEGMENT_TYPE_BUS_UP = 6;

    public static final int SEGMENT_TYPE_BUS_DOWN = 7;

    public static final int SEGMENT_TYPE_SWITCH = 8;

    public static final int SEGMENT_TYPE_BUS_START_UP = 9;

    public static final int SEGMENT_TYPE_BUS_DOWN_END = 10;

    public TransferList.BusSegmentData data;

    protected TransferDetailActivity mDetailActivity;

    private String mTitle;

    /**
     * Public and never set by the constructor, so it stays 0, equal to SEGMENT_TYPE_FOOT, until a
     * caller assigns it; isFootType on an unassigned base module therefore returns true.
     */
    public int mType;

    /**
     * Starts true; only setShink changes it.
     */
    private boolean mIsShink = true;

    public SegmentModule(TransferDetailActivity detailActivity) {
        mDetailActivity = detailActivity;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public boolean isFootType() {
        return mType == SEGMENT_TYPE_FOOT;
    }

    /**
     * Reached by any module whose class does not override it; the exception message includes mType
     * to show which type had no icon.
     */
    public Drawable getDrawble(Context context) {
        throw new RuntimeException("额外的类型, mType = " + mType);
    }

    public boolean isShink() {
        return mIsShink;
    }

    public void setShink(boolean isShink) {
        mIsShink = isShink;
    }

    public View createConvertView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public int getViewType() {
        return 0;
    }

}
